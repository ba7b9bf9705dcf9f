package app.cloud.game.android.gaming.faq;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.data.FeedbacksResponse;

import java.text.DateFormat;
import java.util.Date;

/** One feedback item (the FAQ_DETAIL argument): description, times, status and reply. */
public class FaqDetailFragment extends Fragment {
  public View.OnClickListener backClickListener;
  public View.OnClickListener createFaqClickListener;

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.gaming_fragment_faq_detail, container, false);
    FeedbacksResponse.Item item = (FeedbacksResponse.Item) requireArguments().getSerializable("FAQ_DETAIL");
    view.findViewById(R.id.faq_back).setOnClickListener(backClickListener);
    view.findViewById(R.id.faq_create).setOnClickListener(createFaqClickListener);
    DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
    ((TextView) view.findViewById(R.id.faq_description)).setText(item.getDescription());
    ((TextView) view.findViewById(R.id.faq_create_time)).setText(format.format(new Date(item.getCreateTime())));
    ((TextView) view.findViewById(R.id.faq_reply_time))
        .setText(item.getReplyTime() > 0 ? format.format(new Date(item.getReplyTime())) : "");
    ((TextView) view.findViewById(R.id.faq_status)).setText(
        "pending".equals(item.getReplyStatus()) ? R.string.faq_status_pending : R.string.faq_status_replied);
    ((TextView) view.findViewById(R.id.faq_reply)).setText(item.getReply());
    return view;
  }
}
