/*
 * Shows the live network-state overlay. A NetStateEvent from NotifyCenter toggles the view. When
 * the game's RtcStatsReporter exists, the event also adds or removes this view as its stats
 * listener, so samples arrive only while it is shown. Each sample is formatted into one line of
 * delay, packet loss and received frame rate.
 */
package com.netease.android.cloudgame.gaming.view.notify;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.netease.android.cloudgame.gaming.R;

import app.cloud.game.client.notify.InitHandler;
import app.cloud.game.client.notify.NotifyCenter;
import app.util.ext.ExtFunctionsKt;
import gaming.netstats.NetStats;
import gaming.rtc.stats.RtcStatsReporter;

/**
 * The network-state overlay over the game: NetStateEvent shows or hides it. Starts hidden. While
 * shown it listens to the game's stats reporter and shows each sample's delay, loss and frame rate.
 */
public class NotifyDialogView extends FrameLayout implements RtcStatsReporter.StatsListener {

    public static final class NetStateEvent {
        public final boolean show;

        public NetStateEvent(boolean show) {
            this.show = show;
        }
    }

    private final TextView stateText;

    /**
     * Inflates its layout into itself and stays GONE until the first show event.
     */
    public NotifyDialogView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.gaming_net_state_view, this);
        stateText = findViewById(R.id.net_state_text);
        setVisibility(GONE);
        NotifyCenter.instance.registerWhileAttached(this);
    }

    @InitHandler("on_net_state")
    public void on(NetStateEvent event) {
        // Visibility changes even when there is no reporter; the overlay then shows without any
        // samples.
        setVisibility(event.show ? VISIBLE : GONE);
        RtcStatsReporter reporter = (RtcStatsReporter) ExtFunctionsKt.getRuntime(getContext()).getRtcReporter();
        if (reporter == null) {
            return;
        }
        if (event.show) {
            reporter.addListener(this);
        } else {
            reporter.removeListener(this);
        }
    }

    @Override
    public void onStats(RtcStatsReporter.StatsSource src) {
        NetStats stats = ((RtcStatsReporter.StatsSample) src).stats;
        // A negative rtt means no delay was measured and shows the no-delay text instead; an rtt
        // of 42 shows 42.
        String delay = stats.rtt >= 0 ? String.valueOf(stats.rtt) : getContext().getString(R.string.gaming_net_state_no_delay);
        stateText.setText(getContext().getString(R.string.gaming_net_state_format, delay, stats.packetLossRate, stats.fpsReceived));
    }
}
