package com.netease.android.cloudgame.gaming.databinding;

import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

/** The views of gaming_activity_faq, in the shape view binding generates. */
public final class FaqActivityBinding {
  public final ConstraintLayout root;
  public final FrameLayout fragmentContainer;

  public FaqActivityBinding(ConstraintLayout root, FrameLayout fragmentContainer) {
    this.root = root;
    this.fragmentContainer = fragmentContainer;
  }
}
