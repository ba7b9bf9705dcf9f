package com.netease.android.cloudgame.gaming.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * The menu's picture quality: it shows the quality last given to it, the player's, which the menu
 * restores after full-speed download has lowered the stream's quality.
 */
public class MobileMenuQualityView extends TextView {
    @Nullable
    private String lastQuality;

    public MobileMenuQualityView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Nullable
    public String getLastQuality() {
        return lastQuality;
    }

    public void setQuality(@Nullable String quality) {
        lastQuality = quality;
        setText(quality);
    }
}
