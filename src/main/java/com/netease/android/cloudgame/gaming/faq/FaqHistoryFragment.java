/*
 * Shows the user's feedback history. Each creation of the view sends a request to /faq/feedbacks.
 * On success it fills in the unread count and a list of descriptions, and tapping a row passes the
 * matching item to itemListener.
 */
package com.netease.android.cloudgame.gaming.faq;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.data.FeedbacksResponse;
import com.netease.android.cloudgame.network.SimpleHttp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.cloud.game.client.network.ApiUrl;

/** The user's feedback, by description, with the unread count; a tap hands the item to itemListener. */
public class FaqHistoryFragment extends Fragment {
  /**
   * backClickListener is attached when the view is created, so it must be set first; itemListener
   * is read only when a row is tapped.
   */
  public View.OnClickListener backClickListener;
  public FaqActivity.ItemListener itemListener;

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.gaming_fragment_faq_history, container, false);
    view.findViewById(R.id.faq_back).setOnClickListener(backClickListener);
    TextView unread = view.findViewById(R.id.faq_unread);
    ListView list = view.findViewById(R.id.faq_list);
    SimpleHttp.JsonRequest<FeedbacksResponse> request =
        new SimpleHttp.JsonRequest<FeedbacksResponse>(ApiUrl.format("/faq/feedbacks")) {};
    request.onSuccess = response -> {
      // A null item list is treated as empty, so the screen then shows only the unread line and an
      // empty list.
      List<FeedbacksResponse.Item> items = response.getItems() != null ? response.getItems() : Collections.emptyList();
      // descriptions is filled in the same order as items, so a row's position indexes both; a tap
      // on row 2 hands over items.get(2).
      List<String> descriptions = new ArrayList<>();
      for (FeedbacksResponse.Item item : items) {
        descriptions.add(item.getDescription());
      }
      unread.setText(view.getContext().getString(R.string.faq_unread, response.getNoReadNum()));
      list.setAdapter(new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1, descriptions));
      list.setOnItemClickListener((parent, child, position, id) -> itemListener.onItemClick(items.get(position)));
    };
    SimpleHttp.JsonRequest.send(request);
    return view;
  }
}
