/*
 * Checks that GameStartView follows the status of the shared GameLauncher.instance while it is
 * attached. The view is visible for the launch statuses, shows the progress and a description, and
 * stops reacting once it is removed from its parent.
 */
package com.netease.android.cloudgame.gaming.core.launcher;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher.LauncherStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameStartViewTest {

    @Test
    public void showsDuringLaunchStatusesAndIgnoresUpdatesAfterDetach() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        // Before any status arrives, the view is GONE.
        GameStartView view = new GameStartView(activity, null);
        assertEquals(View.GONE, view.getVisibility());
        root.addView(view);

        for (LauncherStatus status : LauncherStatus.values()) {
            GameLauncher.instance.changeStatus(status, 40, null);
            // Relies on enum order: every status up to PENDING_TICKET counts as launching.
            boolean launching = status.ordinal() <= LauncherStatus.PENDING_TICKET.ordinal();
            assertEquals(status.name(), launching ? View.VISIBLE : View.GONE, view.getVisibility());
        }
        GameLauncher.instance.changeStatus(LauncherStatus.BANDWIDTH_DETECTING, 65, null);
        assertEquals(65, view.progressBar.getProgress());
        // BANDWIDTH_DETECTING shows the speed-test description.
        assertEquals(activity.getString(R.string.gaming_speed_testing), view.descText.getText().toString());

        root.removeView(view);
        GameLauncher.instance.changeStatus(LauncherStatus.SUCCESS, 100, null);
        // After removal, SUCCESS no longer hides the view or moves the progress, so the values
        // from before the detach remain.
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(65, view.progressBar.getProgress());
    }
}
