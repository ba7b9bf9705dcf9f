package app.mobile.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.netease.android.cloudgame.gaming.R;

import org.junit.Test;

import app.cloud.game.client.config.PrefsHelper;

/** Issue 17's jobs: the launch's mobile-data reminder and network check, from the launcher. */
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
        click(R.id.gaming_no_remind_check);
        click(R.id.dialog_sure);
        waitFor(() -> handler.floatingHandler.ball != null);
        restart();
        waitFor(() -> handler.floatingHandler.ball != null);

        PrefsHelper.instance.putBoolean("mobile_network_no_remind", false);
        restart();
        click(R.id.gaming_mobile_cancel_button);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void highLatencyStopsTheLaunchRetryGoesOnCancelLeaves() throws Exception {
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
}
