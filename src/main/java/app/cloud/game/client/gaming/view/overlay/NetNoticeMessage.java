package app.cloud.game.client.gaming.view.overlay;

import android.widget.Toast;

import app.cloud.game.client.notify.InitHandler;
import app.util.ext.ExtFunctionsKt;

/** The network notices shown over the game: each posted TimedTip shows its text for its time. */
public final class NetNoticeMessage {

    public static final class TimedTip {
        public final String text;
        public final long durationMs;

        public TimedTip(String text, long durationMs) {
            this.text = text;
            this.durationMs = durationMs;
        }
    }

    /** Asks the menu to offer the full-speed download of the full game. */
    public static final class FullSpeedDownloadEvent {
    }

    /** A toast lasts 2 s or 3.5 s: tips of 3.5 s or more get the long one. */
    @InitHandler("timed tip")
    public void on(TimedTip tip) {
        ExtFunctionsKt.showToastDuration(tip.text, tip.durationMs >= 3500 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }
}
