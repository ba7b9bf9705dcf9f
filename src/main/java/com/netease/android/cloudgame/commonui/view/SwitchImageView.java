package com.netease.android.cloudgame.commonui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

/**
 * An on/off image (selected while on). A tap turns it over and tells the listener the state
 * before and after; setIsOn changes the state without telling it.
 */
public class SwitchImageView extends ImageView {

    public interface OnSwitchListener {
        void onSwitch(View view, boolean wasOn, boolean isOn);
    }

    public boolean isOn;
    @Nullable
    public OnSwitchListener listener;

    public SwitchImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            setIsOn(!isOn);
            if (listener != null) {
                listener.onSwitch(v, !isOn, isOn);
            }
        });
    }

    public void setIsOn(boolean on) {
        isOn = on;
        setSelected(on);
    }
}
