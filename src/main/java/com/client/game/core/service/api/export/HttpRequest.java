package com.client.game.core.service.api.export;

import com.netease.android.cloudgame.network.SimpleHttp;

/** A request to the app's server. */
public interface HttpRequest {
    /** Sends it; the callback gets the response, the listener a failure (either may be null). */
    void execute(SimpleHttp.Callback callback, SimpleHttp.Listener listener);

    void setFlag(RequestOption option, boolean value);
}
