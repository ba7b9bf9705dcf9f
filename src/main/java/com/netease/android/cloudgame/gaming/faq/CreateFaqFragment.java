/*
 * Builds the feedback form. The back and history buttons are wired to listeners the host sets.
 * Submit posts the typed description as JSON to /faq/feedbacks, with a toast on empty input,
 * success or failure.
 */
package com.netease.android.cloudgame.gaming.faq;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.network.SimpleHttp;

import app.cloud.game.client.network.ApiUrl;

/** The feedback form: a non-empty description is sent to the server. */
public class CreateFaqFragment extends Fragment {
  /**
   * Both listeners are read only when the view is created, so they must be set before
   * onCreateView; setting them later does not reach the buttons.
   */
  public View.OnClickListener backClickListener;
  public View.OnClickListener historyClickListener;

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.gaming_fragment_faq_create, container, false);
    view.findViewById(R.id.faq_back).setOnClickListener(backClickListener);
    view.findViewById(R.id.faq_history).setOnClickListener(historyClickListener);
    EditText description = view.findViewById(R.id.faq_description);
    view.findViewById(R.id.faq_submit).setOnClickListener(v -> {
      String text = description.getText().toString();
      // Only a zero-length text is refused; a description made only of spaces is still sent.
      if (text.isEmpty()) {
        Toast.makeText(v.getContext(), R.string.faq_description_empty, Toast.LENGTH_SHORT).show();
        return;
      }
      JsonObject body = new JsonObject();
      body.addProperty("description", text);
      SimpleHttp.JsonRequest<SimpleHttp.Response> request =
          new SimpleHttp.JsonRequest<SimpleHttp.Response>(ApiUrl.format("/faq/feedbacks")) {};
      request.body = body.toString();
      // On success the field is cleared; on failure the typed text stays in place for another try.
      request.onSuccess = response -> {
        description.setText("");
        Toast.makeText(v.getContext(), R.string.faq_submitted, Toast.LENGTH_SHORT).show();
      };
      request.onFailure = (code, msg) ->
          Toast.makeText(v.getContext(), R.string.faq_submit_failed, Toast.LENGTH_SHORT).show();
      SimpleHttp.JsonRequest.send(request);
    });
    return view;
  }
}
