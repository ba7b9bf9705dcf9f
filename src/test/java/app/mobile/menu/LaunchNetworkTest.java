/*
 * Covers what can interrupt the launch: the mobile-data reminder, the latency check's failure
 * dialog, and leaving the screen while the bandwidth step is in flight. Tests set preferences or
 * the stub's media-server latency before start, answer the dialogs, and check whether the launch
 * reaches the floating ball or the activity finishes. restart destroys the current activity and
 * builds a new one, so saved choices are tested across launches.
 */
package app.mobile.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.core.MobileGamingRuntime;
import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher;
import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher.LauncherStatus;
import com.sun.net.httpserver.HttpHandler;

import org.junit.Test;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import app.cloud.game.client.config.PrefsHelper;

/** The launch's mobile-data reminder and network check, from the launcher, and leaving during it. */
public class LaunchNetworkTest extends GamingScreen {
    private void restart() {
        controller.pause().stop().destroy();
        start();
    }

    @Test
    public void mobileDataRemindsUntilNoRemindAndCancelLeaves() throws Exception {
        PrefsHelper.instance.putBoolean("mobile_network_no_remind", false);
        start();
        assertEquals(string(R.string.gaming_mobile_remind_title), dialogText(R.id.dialog_title));
        assertEquals(string(R.string.gaming_mobile_remind_message), dialogText(R.id.dialog_message));
        // Ticking no-remind and then confirming stores the choice, so the restart below launches
        // with no dialog.
        click(R.id.gaming_no_remind_check);
        click(R.id.dialog_sure);
        waitFor(() -> handler.floatingHandler.ball != null);
        restart();
        waitFor(() -> handler.floatingHandler.ball != null);

        // Clearing the flag brings the reminder back, and cancelling it finishes the activity.
        PrefsHelper.instance.putBoolean("mobile_network_no_remind", false);
        restart();
        click(R.id.gaming_mobile_cancel_button);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void highLatencyStopsTheLaunchRetryGoesOnCancelLeaves() throws Exception {
        // A 100 ms latency from the stub fails the check and shows the network table, whose third
        // row holds the latency value; 20 ms lets the retry pass.
        stub.mediaServer.put("latency", 100);
        start();
        waitFor(() -> dialog() != null);
        TableRow latency = (TableRow) ((TableLayout) dialog().findViewById(R.id.network_table)).getChildAt(2);
        assertEquals("100", ((TextView) latency.getChildAt(1)).getText().toString());
        stub.mediaServer.put("latency", 20);
        click(R.id.retry_btn);
        waitFor(() -> handler.floatingHandler.ball != null);

        stub.mediaServer.put("latency", 100);
        restart();
        waitFor(() -> dialog().isShowing());
        click(R.id.cancel_btn);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingDuringTheBandwidthStepEndsTheLaunch() throws Exception {
        CountDownLatch left = new CountDownLatch(1);
        HttpHandler speedTest = stub.routes.get("/api/v2/speed_test");
        // Wraps the original speed-test handler so that its request blocks on the latch until the
        // activity has been destroyed.
        stub.routes.put("/api/v2/speed_test", exchange -> {
            try {
                left.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            speedTest.handle(exchange);
        });
        List<LauncherStatus> statuses = new CopyOnWriteArrayList<>();
        GameLauncher.StatusListener listener = (status, percent, extra) -> statuses.add(status);
        // The listener goes on the launcher singleton's list and is removed in finally, so it does
        // not outlive this test.
        List<GameLauncher.StatusListener> listeners = ((GameLauncher.LauncherImpl) GameLauncher.instance).listeners;
        listeners.add(listener);
        try {
            start();
            waitFor(() -> statuses.contains(LauncherStatus.BANDWIDTH_DETECTING));
            MobileGamingRuntime runtime = activity.runtime;
            // Destroys the activity while the speed-test request is blocked. The controller is set
            // to null so the teardown does not destroy it a second time.
            controller.pause().stop().destroy();
            controller = null;
            idle(0);
            left.countDown();
            // The worker posts its next step once it has read the block.
            for (long end = System.currentTimeMillis() + 5000; shadowOf(Looper.getMainLooper()).isIdle()
                    && System.currentTimeMillis() < end; ) {
                Thread.sleep(5);
            }
            // Three seconds of looper time give any next step its chance to run. The statuses must
            // still stop at BANDWIDTH_DETECTING, and the runtime must have stopped its reporter
            // and dropped its controller.
            idle(3000);
            assertEquals(List.of(LauncherStatus.PENDING, LauncherStatus.BANDWIDTH_DETECTING), statuses);
            assertFalse(runtime.reporter.running);
            assertNull(runtime.controller);
        } finally {
            listeners.remove(listener);
        }
    }
}
