package com.netease.android.cloudgame.network;

/** The app's HTTP client. */
public final class SimpleHttp {
    private SimpleHttp() {
    }

    /** Gets a request's response when it succeeds. */
    public interface Callback<T> {
        void onSuccess(T response);
    }

    /** Gets a request's failure: its code and message. */
    public interface Listener {
        void onFailure(int code, String msg);
    }
}
