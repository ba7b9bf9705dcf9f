/*
 * Lists the help questions. Each creation of the view requests /faq/questions and shows their
 * titles in a plain list. The back and create-feedback buttons are wired to the host's listeners,
 * and a tapped row's Question goes to questionItemClickListener.
 */
package com.netease.android.cloudgame.gaming.faq;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.data.Question;
import com.netease.android.cloudgame.network.SimpleHttp;

import java.util.ArrayList;
import java.util.List;

import app.cloud.game.client.network.ApiUrl;

/**
 * The help screen: the server's questions by title; a tap hands the question to
 * questionItemClickListener.
 */
public class HelpAndFaqFragment extends Fragment {
  /**
   * Receives the Question behind a tapped row.
   */
  public interface QuestionItemListener {
    void onItemClick(Question question);
  }

  /**
   * These two listeners are attached when the view is created and must be set before it;
   * questionItemClickListener is read only at tap time.
   */
  public View.OnClickListener backClickListener;
  public View.OnClickListener createFaqClickListener;
  public QuestionItemListener questionItemClickListener;

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.gaming_fragment_faq_help, container, false);
    view.findViewById(R.id.faq_back).setOnClickListener(backClickListener);
    view.findViewById(R.id.faq_create).setOnClickListener(createFaqClickListener);
    ListView list = view.findViewById(R.id.faq_list);
    SimpleHttp.JsonRequest<List<Question>> request =
        new SimpleHttp.JsonRequest<List<Question>>(ApiUrl.format("/faq/questions")) {};
    request.onSuccess = questions -> {
      // titles keeps the order of questions, so a tapped row's position picks the question with
      // that title; row 0 gives questions.get(0).
      List<String> titles = new ArrayList<>();
      for (Question question : questions) {
        titles.add(question.title);
      }
      list.setAdapter(new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1, titles));
      list.setOnItemClickListener((parent, item, position, id) ->
          questionItemClickListener.onItemClick(questions.get(position)));
    };
    SimpleHttp.JsonRequest.send(request);
    return view;
  }
}
