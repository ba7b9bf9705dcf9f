/*
 * Holds the views of the full-speed download dialog. bind wraps a root that is already inflated.
 * The private constructor then looks up each child by id once. Callers reach the content text,
 * progress bar, progress text and the two exit buttons through these fields instead of repeated
 * lookups.
 */
package com.netease.android.cloudgame.gaming.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.netease.android.cloudgame.gaming.R;

/** View binding of layout gaming_dialog_full_speed_network_download. */
public final class GamingDialogFullSpeedNetworkDownloadBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView contentTv;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final TextView progressTv;
    @NonNull
    public final Button exitFullSpeedDownloadBtn1;
    @NonNull
    public final Button exitFullSpeedDownloadBtn2;

    private GamingDialogFullSpeedNetworkDownloadBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        contentTv = rootView.findViewById(R.id.content_tv);
        progressBar = rootView.findViewById(R.id.progress_bar);
        progressTv = rootView.findViewById(R.id.progress_tv);
        exitFullSpeedDownloadBtn1 = rootView.findViewById(R.id.exit_full_speed_download_btn1);
        exitFullSpeedDownloadBtn2 = rootView.findViewById(R.id.exit_full_speed_download_btn2);
    }

    /**
     * Returns the same view that was passed to bind.
     */
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static GamingDialogFullSpeedNetworkDownloadBinding bind(@NonNull View rootView) {
        // bind casts rootView to LinearLayout, so it must be the layout's LinearLayout root; any
        // other view type throws ClassCastException.
        return new GamingDialogFullSpeedNetworkDownloadBinding((LinearLayout) rootView);
    }
}
