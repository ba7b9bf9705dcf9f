package com.netease.android.cloudgame.plugin.export.data;

/** What is left of the running game's free trial. */
public class TrialGameRemainResp {
    /** Seconds of trial left; 0 when the game is not on trial. */
    public long remain_time;
}
