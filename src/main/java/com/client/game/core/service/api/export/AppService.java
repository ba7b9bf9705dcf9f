package com.client.game.core.service.api.export;

import com.netease.android.cloudgame.plugin.export.interfaces.ConfigKey;
import com.netease.android.cloudgame.plugin.export.interfaces.LoginImpl;

/** What the host app tells the game part about itself (registered in the ServiceRegistry). */
public interface AppService {
    /** The host app's kind of sign-in. */
    LoginImpl getLoginImpl();

    String getConfig(ConfigKey key);
}
