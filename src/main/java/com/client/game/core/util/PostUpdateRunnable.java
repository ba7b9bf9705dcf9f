package com.client.game.core.util;

import android.view.View;

import app.util.ext.ExtFunctionsKt;

/** Posted to a view: applies its zoom level (the first one given) once the view is laid out. */
public class PostUpdateRunnable implements Runnable {
    private final View view;
    private final int[] zoomLevel;

    public PostUpdateRunnable(View view, int[] zoomLevel) {
        this.view = view;
        this.zoomLevel = zoomLevel;
    }

    @Override
    public void run() {
        if (zoomLevel.length > 0) {
            ExtFunctionsKt.applyZoomLevel(view, zoomLevel[0]);
        }
    }
}
