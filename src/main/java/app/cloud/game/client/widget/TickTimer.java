package app.cloud.game.client.widget;

import android.os.Handler;
import android.os.Looper;

import app.cloud.game.client.util.Action;

/**
 * Counts ticks on the main thread: after start(interval, count), elapsed goes up by one every
 * interval (ms) and the finish action runs when it reaches count. Removing tickRunnable from
 * handler stops it; elapsed keeps its value until the owner sets it (initialElapsed is the value
 * the owner sets it back to).
 */
public class TickTimer {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public int elapsed;
    public int initialElapsed;
    public long interval;
    public int count;
    public final Action onFinish;

    public final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            elapsed++;
            if (elapsed >= count) {
                onFinish.call();
            } else {
                handler.postDelayed(this, interval);
            }
        }
    };

    public TickTimer(Action onFinish) {
        this.onFinish = onFinish;
    }

    public void start(long interval, int count) {
        this.interval = interval;
        this.count = count;
        handler.removeCallbacks(tickRunnable);
        handler.postDelayed(tickRunnable, interval);
    }
}
