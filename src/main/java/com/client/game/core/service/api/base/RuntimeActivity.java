package com.client.game.core.service.api.base;

import android.app.Activity;

import com.client.game.core.service.api.host.RuntimeHost;

/** A gaming screen; its host holds the running game. */
public class RuntimeActivity extends Activity {
    public RuntimeHost host;
}
