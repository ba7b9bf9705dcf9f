/*
 * The fields are read only in onCreate, which applies them once when the dialog is first created.
 * Setting them after that has no effect through this class.
 */
package com.netease.android.cloudgame.commonui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * The app's dialog base. A subclass sets the fields below before calling super.onCreate, which
 * applies them: the content view (with its layout params, and a rounded background when
 * backgroundColor or cornerRadius is set), whether back cancels, and the window mode.
 */
public class BaseDialog extends Dialog implements DialogInterface.OnDismissListener {
    public enum WindowMode { NORMAL, FULL_SCREEN }

    public final Activity activity;
    public View contentView;
    public ViewGroup.LayoutParams contentLayoutParams;
    public int backgroundColor;
    public int cornerRadius;
    public boolean cancelable = true;
    public WindowMode windowMode = WindowMode.NORMAL;
    /** Told after onDismiss. */
    public DialogInterface.OnDismissListener dismissListener;

    public BaseDialog(Activity activity, int theme) {
        super(activity, theme);
        this.activity = activity;
        setOwnerActivity(activity);
        // A Dialog keeps one dismiss listener. Callers should set dismissListener instead, because
        // another setOnDismissListener call would replace this one and dismissListener would no
        // longer be told.
        setOnDismissListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(cancelable);
        if (contentView != null) {
            // The drawable replaces any background the view had; with both fields 0, the view
            // keeps its own. Example: backgroundColor 0 with cornerRadius 16 gives a fully
            // transparent shape with rounded corners.
            if (backgroundColor != 0 || cornerRadius != 0) {
                GradientDrawable background = new GradientDrawable();
                background.setColor(backgroundColor);
                background.setCornerRadius(cornerRadius);
                contentView.setBackground(background);
            }
            if (contentLayoutParams != null) {
                setContentView(contentView, contentLayoutParams);
            } else {
                setContentView(contentView);
            }
        }
        // Fills the screen and hides the status bar; NORMAL leaves the window at the size the
        // theme gives it.
        if (windowMode == WindowMode.FULL_SCREEN) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}
