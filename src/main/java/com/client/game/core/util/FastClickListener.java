package com.client.game.core.util;

import android.os.SystemClock;
import android.view.View;

import com.netease.android.cloudgame.tools.R;

/**
 * Passes a click on to its listener unless the view was clicked less than INTERVAL_MS before; the
 * time of the last click is kept on the view.
 */
public class FastClickListener implements View.OnClickListener {
    private static final long INTERVAL_MS = 500;

    private final View view;
    private final View.OnClickListener listener;

    public FastClickListener(View view, View.OnClickListener listener) {
        this.view = view;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        Object last = view.getTag(R.id.tag_last_click_time);
        if (last instanceof Long && now - (Long) last < INTERVAL_MS) {
            return;
        }
        view.setTag(R.id.tag_last_click_time, now);
        listener.onClick(v);
    }
}
