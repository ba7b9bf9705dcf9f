package com.netease.android.cloudgame.plugin.export.data;

import android.os.SystemClock;

import androidx.annotation.Nullable;

import com.netease.android.cloudgame.gaming.R;

import app.cloud.game.client.util.TimeFormatter;

/** The player's account as the server gives it; times are in seconds. */
public class UserInfoResponse {
    public long free_time_left;
    public long m_pay_time;
    public long vip_time_left;
    /** The game being played, if any. */
    @Nullable
    public PlayingInfo GamePlaying;

    public boolean isVip() {
        return vip_time_left > 0;
    }

    /** The VIP time left, short, for the menu. */
    public String getMenuVipShortInfoMobile() {
        return TimeFormatter.instance.format(vip_time_left, R.array.time_count_format_array_eng);
    }

    public static class PlayingInfo {
        public String gameCode;
        public long playedSeconds;
        /** When playedSeconds held (elapsedRealtime): when the answer was read. */
        public transient long updateTime = SystemClock.elapsedRealtime();
    }
}
