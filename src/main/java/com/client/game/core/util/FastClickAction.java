package com.client.game.core.util;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** A FastClickListener that runs a Kotlin function. */
public class FastClickAction extends FastClickListener {
    public FastClickAction(View view, Function1<? super View, Unit> action) {
        super(view, action::invoke);
    }
}
