/*
 * Shows one question's title and content, read from the fragment's arguments, with a back button
 * wired to the host's listener.
 */
package com.netease.android.cloudgame.gaming.faq;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.data.Question;

/** Title and content of the question in the argument_question argument. */
public class FaqQuestionDetailFragment extends Fragment {
  public View.OnClickListener backClickListener;

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.gaming_fragment_faq_question, container, false);
    // requireArguments throws IllegalStateException when no arguments were set, so the fragment
    // must be created with a bundle holding a Question under argument_question.
    Question question = requireArguments().getParcelable("argument_question");
    view.findViewById(R.id.faq_back).setOnClickListener(backClickListener);
    ((TextView) view.findViewById(R.id.faq_title)).setText(question.title);
    ((TextView) view.findViewById(R.id.faq_content)).setText(question.content);
    return view;
  }
}
