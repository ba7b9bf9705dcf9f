package app.cloud.game.client.gaming.view.overlay;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.cloud.game.client.notify.InitHandler;
import app.cloud.game.client.notify.NotifyCenter;

/** A tip line over the game: each ShowTipsEvent shows its text for its time (ms). Starts hidden. */
public class TipsView extends TextView {

    public static final class ShowTipsEvent {
        public final String text;
        public final int duration;

        public ShowTipsEvent(String text, int duration) {
            this.text = text;
            this.duration = duration;
        }
    }

    private final Runnable hide = () -> setVisibility(GONE);

    public TipsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
        NotifyCenter.instance.registerWhileAttached(this);
    }

    @InitHandler("on_show_tips")
    public void on(ShowTipsEvent event) {
        setText(event.text);
        setVisibility(VISIBLE);
        removeCallbacks(hide);
        postDelayed(hide, event.duration);
    }
}
