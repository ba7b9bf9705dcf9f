package com.netease.android.cloud.push.data;

import data.lock.LockDetail;

/** The server's push of the games being played; lockDetail is set while the game is locked. */
public class DataGamesPlaying {
    public LockDetail lockDetail;
}
