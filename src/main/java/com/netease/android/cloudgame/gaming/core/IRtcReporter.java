package com.netease.android.cloudgame.gaming.core;

/** Reports the media session's stats of one game; the stream and the app put values under RtcProp. */
public interface IRtcReporter {
    /** When the app's process started reporting: play_time counts from here. */
    long START_TIME = System.currentTimeMillis();

    /** The values kept beside the stats, by name. */
    enum RtcProp {
        download_progress, last_download_progress, last_download_time, air_rtt, render_ms,
        little_lags_count, big_lags_count, little_lags_time, big_lags_time, current_lags_score,
        fps_displayed, jank_count
    }
}
