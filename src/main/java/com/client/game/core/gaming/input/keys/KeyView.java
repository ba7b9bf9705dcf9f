package com.client.game.core.gaming.input.keys;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.client.game.core.gaming.input.GamingKeyLayout;
import com.client.game.core.gaming.input.KeyLayoutUtil;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;

import app.util.ext.ExtFunctionsKt;

/** A key on a key layout: it shows its item's label; in edit mode it is drawn activated. */
public abstract class KeyView extends TextView implements EditableView, GamingKeyLayout.KeyChild {
    protected KeyView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    /** Adds a key of this size (dp) to the parent at index, centred on the item's position. */
    protected static <T extends KeyView> T add(FrameLayout parent, T view, KeyMappingItem item, int sizeDp, int index) {
        int size = ExtFunctionsKt.dpToPx(sizeDp);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
        lp.topMargin = KeyLayoutUtil.topMarginOf(item.y, size);
        lp.leftMargin = KeyLayoutUtil.leftMarginOf(item.x, size);
        parent.addView(view, index, lp);
        return view;
    }

    /** Binds the key to its item on the host layout: it shows the item's label. */
    public KeyView bind(KeyMappingItem item, boolean embedded, KeyLayoutHost host) {
        setText(ExtFunctionsKt.getKeyLabel(item));
        return this;
    }

    @Override
    public void setEditMode(boolean edit) {
        setActivated(edit);
    }
}
