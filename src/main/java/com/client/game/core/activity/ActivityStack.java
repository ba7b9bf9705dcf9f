/*
 * Keeps the activities that have been created and not yet destroyed, in creation order, once init
 * registers the singleton for the app's lifecycle callbacks. Only create and destroy change the
 * list; the other callbacks do nothing.
 */
package com.client.game.core.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;

/** The app's live activities, newest last. */
public final class ActivityStack implements Application.ActivityLifecycleCallbacks {
    public static final ActivityStack instance = new ActivityStack();
    /** True once the stack follows the app's activities; the app's toasts show only then. */
    public static boolean enabled;

    /**
     * Touched only from lifecycle callbacks and getTopActivity, with no locking.
     */
    private final ArrayList<Activity> activities = new ArrayList<>();

    private ActivityStack() {
    }

    public static void init(Application app) {
        app.registerActivityLifecycleCallbacks(instance);
        // The flag is set only after registration, so it is true only while the callbacks are in
        // place.
        enabled = true;
    }

    public Activity getTopActivity() {
        // Null when no activity is alive; otherwise the most recently created live activity.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Removes the first entry equal to the activity; an activity not in the list leaves it
        // unchanged.
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
