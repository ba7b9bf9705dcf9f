/*
 * Hosts the help and feedback screens in a single fragment container. The FAQ list is the root
 * screen, and question detail, feedback history, feedback creation and feedback detail are stacked
 * on top of it. onCreate builds one set of navigation listeners and gives them to each fragment it
 * creates, so fragments navigate by calling back into the activity's open methods. Back presses
 * pop the stack until only the root remains and then finish the activity. Any tap outside a
 * focused EditText hides the soft keyboard.
 */
package com.netease.android.cloudgame.gaming.faq;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.data.FeedbacksResponse;
import com.netease.android.cloudgame.gaming.data.Question;

import app.cloud.game.android.gaming.faq.FaqDetailFragment;
import com.netease.android.cloudgame.gaming.databinding.FaqActivityBinding;
import app.cloud.game.android.common.ui.base.AppBaseActivity;

import app.util.ext.ExtFunctionsKt;

public class FaqActivity extends AppBaseActivity {
  public interface ItemListener {
    void onItemClick(FeedbacksResponse.Item item);
  }

  /**
   * These listeners stay null until onCreate assigns them, and the open methods copy whatever they
   * hold at call time into the new fragment.
   */
  public ItemListener historyItemListener;

  public View.OnClickListener backClickListener;
  public View.OnClickListener historyClickListener;
  public View.OnClickListener createFaqClickListener;
  public HelpAndFaqFragment.QuestionItemListener questionItemClickListener;

  public FaqActivityBinding binding = null;

  public static void start(Context context) {
    Intent intent = new Intent(context, FaqActivity.class);
    context.startActivity(intent);
  }

  public boolean dispatchTouchEvent(MotionEvent ev) {
    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
      View v = getCurrentFocus();
      if (v != null && v instanceof EditText) {
        // Example: an EditText at window position (40, 200) and size 300x60 gives left 40, right
        // 340, top 200, bottom 260, so a touch at (100, 300) is outside and hides the keyboard.
        // The comparisons are strict, so a touch exactly on an edge also counts as outside.
        int[] location = {0, 0};
        v.getLocationInWindow(location);
        int left = location[0];
        int top = location[1];
        int bottom = top + v.getHeight();
        int right = left + v.getWidth();
        boolean isClickEditText = ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom;
        if (!isClickEditText) {
          // 点击文档输入框以外的区域，则收起键盘
          if (v.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
          }
        }
      }
    }
    // The event is always dispatched afterwards, so the tap that hid the keyboard still reaches
    // its target.
    return super.dispatchTouchEvent(ev);
  }

  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // On Android P and later, content is laid out into the display cutout area on the short edges.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      WindowManager.LayoutParams lp = getWindow().getAttributes();
      lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
      getWindow().setAttributes(lp);
    }
    View view = LayoutInflater.from(this).inflate(R.layout.gaming_activity_faq, null, false);
    FrameLayout fragmentContainer = view.findViewById(R.id.fragment_container);
    // The binding is built by hand, so this lookup repeats the missing-view check that generated
    // bindings normally perform.
    if (fragmentContainer == null) {
      String resourceName = view.getResources().getResourceName(R.id.fragment_container);
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
    binding = new FaqActivityBinding((ConstraintLayout) view, fragmentContainer);
    ExtFunctionsKt.enableImmersiveMode(this);
    setContentView(binding.root);

    backClickListener = new View.OnClickListener() {
      public void onClick(View it) {
        onBackPressed();
      }
    };
    historyClickListener = new View.OnClickListener() {
      public void onClick(View it) {
        FaqActivity.openHistory(FaqActivity.this);
      }
    };

    historyItemListener = new ItemListener() {
      public void onItemClick(FeedbacksResponse.Item item) {
        FaqActivity.openFaqDetail(FaqActivity.this, item);
      }
    };

    createFaqClickListener = new View.OnClickListener() {
      public void onClick(View it) {
        FaqActivity.openCreateFaq(FaqActivity.this);
      }
    };

    questionItemClickListener = question -> {
      openQuestionDetail(question);
    };

    // 清理所有Fragment
    getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    // The pop removes every back-stack entry, so this root fragment becomes the only entry, which
    // is the count onBackPressed uses to decide when to finish.
    HelpAndFaqFragment helpAndFaqFragment = new HelpAndFaqFragment();
    helpAndFaqFragment.backClickListener = backClickListener;
    helpAndFaqFragment.createFaqClickListener = createFaqClickListener;
    helpAndFaqFragment.questionItemClickListener = questionItemClickListener;
    // Uses replace rather than add because this is the root screen. commitAllowingStateLoss avoids
    // an exception when state has already been saved, but a transaction committed at that point
    // can be lost.
    getSupportFragmentManager().beginTransaction()
        .replace(R.id.fragment_container, helpAndFaqFragment)
        .addToBackStack(helpAndFaqFragment.toString())
        .commitAllowingStateLoss();
  }

  /**
   * Adds the detail on top of the list rather than replacing it, so popping the stack returns to
   * the list. The "argument_question" key must match the key the detail fragment reads.
   */
  public final void openQuestionDetail(Question question) {
    FaqQuestionDetailFragment faqQuestionDetailFragment = new FaqQuestionDetailFragment();
    Bundle bundle = new Bundle();
    bundle.putParcelable("argument_question", question);
    faqQuestionDetailFragment.setArguments(bundle);
    faqQuestionDetailFragment.backClickListener = backClickListener;
    getSupportFragmentManager().beginTransaction()
        .add(R.id.fragment_container, faqQuestionDetailFragment)
        .addToBackStack(faqQuestionDetailFragment.toString())
        .commitAllowingStateLoss();
  }

  public void onBackPressed() {
    // With more than one entry, back pops the top screen; with only the root entry left it
    // finishes, so the container is never emptied.
    if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
      super.onBackPressed();
      return;
    } else {
      finish();
    }
  }

  /**
   * History receives the item listener, so tapping an entry opens its feedback detail.
   */
  public static void openHistory(FaqActivity activity) {
    FaqHistoryFragment faqHistoryFragment = new FaqHistoryFragment();
    faqHistoryFragment.backClickListener = activity.backClickListener;
    faqHistoryFragment.itemListener = activity.historyItemListener;
    activity.getSupportFragmentManager().beginTransaction()
        .add(R.id.fragment_container, faqHistoryFragment)
        .addToBackStack(faqHistoryFragment.toString())
        .commitAllowingStateLoss();
  }

  /*
  * 打开创建问题反馈的界面
  * */
  public static void openCreateFaq(FaqActivity activity) {
    // The creation screen receives the history listener, so it can jump to the feedback history.
    CreateFaqFragment createFaqFragment = new CreateFaqFragment();
    createFaqFragment.backClickListener = activity.backClickListener;
    createFaqFragment.historyClickListener = activity.historyClickListener;
    activity.getSupportFragmentManager().beginTransaction()
        .add(R.id.fragment_container, createFaqFragment)
        .addToBackStack(createFaqFragment.toString())
        .commitAllowingStateLoss();

  }

  /*
  * 打开问题反馈详情的界面
  * */
  public static void openFaqDetail(FaqActivity activity, FeedbacksResponse.Item item) {
    FaqDetailFragment fragment = new FaqDetailFragment();
    Bundle bundle = new Bundle();
    // Item is passed as Serializable under "FAQ_DETAIL"; the detail also receives the create
    // listener, so a new feedback can be started from it.
    bundle.putSerializable("FAQ_DETAIL", item);
    fragment.setArguments(bundle);
    fragment.backClickListener = activity.backClickListener;
    fragment.createFaqClickListener = activity.createFaqClickListener;
    activity.getSupportFragmentManager()
        .beginTransaction()
        .add(R.id.fragment_container, fragment)
        .addToBackStack(fragment.toString())
        .commitAllowingStateLoss();
  }
}
