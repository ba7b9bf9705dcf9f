/*
 * Shows a progress bar with a fixed speed-testing caption while the launcher reports a pending or
 * detection status, and hides itself for any other status. The view joins the launcher's listener
 * list when attached and leaves it when detached, so status updates only reach it during that
 * window. It starts hidden.
 */
package com.netease.android.cloudgame.gaming.core.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.netease.android.cloudgame.gaming.R;

/**
 * 展示游戏的启动状态
 */
public class GameStartView extends FrameLayout implements GameLauncher.StatusListener {

    public ProgressBar progressBar;
    public TextView descText;

    public GameStartView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.gaming_start_layout, this);
        progressBar = findViewById(R.id.gaming_start_progress);
        descText = findViewById(R.id.gaming_start_desc);
        // An empty click listener makes the view clickable, so while it is shown it consumes taps
        // instead of letting them reach the views beneath it.
        setOnClickListener(v -> {
        });
        setVisibility(GONE);
    }

    @Override
    public void onAttachedToWindow() {
        // Casting the shared launcher instance to LauncherImpl gives access to its listener list;
        // any other implementation would throw ClassCastException here and in
        // onDetachedFromWindow.
        super.onAttachedToWindow();
        ((GameLauncher.LauncherImpl) GameLauncher.instance).listeners.add(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ((GameLauncher.LauncherImpl) GameLauncher.instance).listeners.remove(this);
    }

    @Override
    public void onStatusChanged(GameLauncher.LauncherStatus status, int percent, @Nullable GameLauncher.LauncherExtra extra) {
        // Ignores callbacks that arrive while the view is not attached.
        if (!ViewCompat.isAttachedToWindow(this)) {
            return;
        }
        // Four statuses show the view; every other status, including null, hides it.
        boolean show = status == GameLauncher.LauncherStatus.PENDING || status == GameLauncher.LauncherStatus.BANDWIDTH_DETECTING
                || status == GameLauncher.LauncherStatus.LATENCY_DETECTING || status == GameLauncher.LauncherStatus.PENDING_TICKET;
        setVisibility(show ? VISIBLE : GONE);
        // The caption is the same for all shown statuses, and percent goes to the progress bar
        // unchanged, measured against the bar's max from the layout.
        descText.setText(R.string.gaming_speed_testing);
        progressBar.setProgress(percent);
    }
}
