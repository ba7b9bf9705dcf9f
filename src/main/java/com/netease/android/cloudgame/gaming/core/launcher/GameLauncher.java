package com.netease.android.cloudgame.gaming.core.launcher;

import androidx.annotation.Nullable;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game's launch: the start reports each status change with a percent, and the launcher tells
 * every listener.
 */
public interface GameLauncher {
    GameLauncher instance = new LauncherImpl();

    void changeStatus(LauncherStatus status, int percent, @Nullable LauncherExtra extra);

    enum LauncherStatus {
        PENDING, BANDWIDTH_DETECTING, LATENCY_DETECTING, PENDING_TICKET, SUCCESS, FAIL
    }

    /** What a status carries besides its percent; nothing reads a member of it yet. */
    final class LauncherExtra {
    }

    interface StatusListener {
        void onStatusChanged(LauncherStatus status, int percent, @Nullable LauncherExtra extra);
    }

    final class LauncherImpl implements GameLauncher {
        public final CopyOnWriteArrayList<StatusListener> listeners = new CopyOnWriteArrayList<>();

        @Override
        public void changeStatus(LauncherStatus status, int percent, @Nullable LauncherExtra extra) {
            for (StatusListener listener : listeners) {
                listener.onStatusChanged(status, percent, extra);
            }
        }
    }
}
