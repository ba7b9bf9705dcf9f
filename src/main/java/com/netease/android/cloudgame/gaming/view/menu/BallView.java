package com.netease.android.cloudgame.gaming.view.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.cloud.game.client.notify.InitHandler;
import app.cloud.game.client.notify.NotifyCenter;
import app.util.ext.ExtFunctionsKt;

/**
 * The floating ball over the game. A tap asks for the menu (TapEvent); a red dot marks news; the
 * menu's hide switch (HideEvent, saved in the prefs this view reads) keeps it hidden.
 */
public class BallView extends FrameLayout {

    public static final class TapEvent {
        public final boolean showMenu;

        public TapEvent(boolean showMenu) {
            this.showMenu = showMenu;
        }
    }

    public static final class HideEvent {
        public final boolean hide;

        public HideEvent(boolean hide) {
            this.hide = hide;
        }
    }

    public final View redDot;
    public boolean hidden;

    public BallView(@NonNull Context context) {
        super(context);
        int dot = (int) (10 * getResources().getDisplayMetrics().density);
        setBackground(oval(0xCC333333));
        redDot = new View(context);
        redDot.setBackground(oval(Color.RED));
        redDot.setVisibility(GONE);
        addView(redDot, new LayoutParams(dot, dot, Gravity.TOP | Gravity.END));
        hidden = ExtFunctionsKt.isHideFloatingBall(context);
        setOnClickListener(v -> NotifyCenter.instance.post(new TapEvent(true)));
        NotifyCenter.instance.registerWhileAttached(this);
    }

    private static GradientDrawable oval(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }

    @InitHandler("on_ball_hide")
    public void on(HideEvent event) {
        hidden = event.hide;
        if (hidden) {
            setVisibility(GONE);
        }
    }

    /** Puts the ball on a game screen and shows or hides it there. */
    public static final class FloatingHandler {
        @Nullable
        public BallView ball;
        public boolean redDotShown;

        /** Adds the ball to the container the first time; shows it unless it is kept hidden. */
        public void show(@NonNull FrameLayout container) {
            if (ball == null) {
                ball = new BallView(container.getContext());
                int size = (int) (48 * container.getResources().getDisplayMetrics().density);
                container.addView(ball, new LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL));
                showRedDot(redDotShown);
            }
            ball.setVisibility(ball.hidden ? GONE : VISIBLE);
        }

        public void hide() {
            if (ball != null) {
                ball.setVisibility(GONE);
            }
        }

        public void showRedDot(boolean show) {
            redDotShown = show;
            if (ball != null) {
                ball.redDot.setVisibility(show ? VISIBLE : GONE);
            }
        }
    }
}
