package com.client.game.core.gaming.runtime.event;

import android.content.Intent;

/**
 * Posted before an activity is started through ExtFunctionsKt.startActivityChecked; a handler
 * that starts it some other way sets startActivityChecked, and the activity is not started again.
 */
public class IntentEvent {
    public final Intent intent;
    public boolean startActivityChecked;

    public IntentEvent(Intent intent) {
        this.intent = intent;
    }
}
