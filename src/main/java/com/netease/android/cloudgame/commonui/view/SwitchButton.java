package com.netease.android.cloudgame.commonui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * An on/off switch (selected while on). A tap turns it over; its listener hears every change of
 * state, with whether a tap made it or setChecked did.
 */
public class SwitchButton extends View {

    public interface OnSwitchListener {
        void onSwitch(SwitchButton view, boolean checked, boolean fromUser);
    }

    public boolean checked;
    @Nullable
    public OnSwitchListener listener;

    public SwitchButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> change(!checked, true));
    }

    public void setChecked(boolean checked) {
        change(checked, false);
    }

    private void change(boolean value, boolean fromUser) {
        if (value == checked) {
            return;
        }
        checked = value;
        setSelected(value);
        if (listener != null) {
            listener.onSwitch(this, value, fromUser);
        }
    }
}
