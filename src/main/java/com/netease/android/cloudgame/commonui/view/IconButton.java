package com.netease.android.cloudgame.commonui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

/** A button that may show an icon before its text. */
public class IconButton extends Button {

    public IconButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the drawable as the icon before the text; null removes the icon. */
    public void setIcon(@Nullable @DrawableRes Integer icon) {
        setCompoundDrawablesRelativeWithIntrinsicBounds(icon == null ? 0 : icon, 0, 0, 0);
    }
}
