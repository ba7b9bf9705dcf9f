/*
 * Shared base for the launcher tests. Before each test it resets preferences, clears
 * FileProvider's cached roots, builds a test APK in a temporary folder and starts a stub server
 * that serves it, with the API base pointed at the stub. Tests then call start or launch to build
 * the activity and use the helpers to advance the main looper, poll conditions, tap views and read
 * the latest dialog. After each test the activity is torn down before the stub stops.
 */
package app.mobile.menu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.netease.android.cloudgame.gaming.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.webrtc.StatsReport;

import app.cloud.game.client.config.ConfigManager;
import app.cloud.game.client.config.PrefsHelper;
import app.cloud.game.client.gaming.input.MouseConfig;
import app.cloud.game.client.network.ApiUrl;
import app.cloud.game.client.util.TimeFormatter;
import app.util.ext.ExtFunctionsKt;
import app.minigame.download.MiniDownloadManagerTest;
import stub.server.StubServer;

/** The launcher under Robolectric, with the stub server in-process. */
@RunWith(RobolectricTestRunner.class)
public abstract class GamingScreen {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    StubServer stub;
    File apk;
    ActivityController<GamingActivity> controller;
    GamingActivity activity;
    MobileMenuHandler handler;
    MobileMenuHandler.DownloadController download;

    @Before
    public void startServer() throws Exception {
        PrefsHelper.prefs = null;
        // Robolectric's network is mobile data: the reminder is off but in its own test.
        PrefsHelper.instance.putBoolean("mobile_network_no_remind", true);
        // FileProvider keeps its roots per process; each test has other temporary dirs.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The stub serves this APK as the game download, so the download tests compare byte counts
        // against its length.
        apk = MiniDownloadManagerTest.makeApk(tmp.newFolder(), ConfigManager.getGamePackage());
        stub = StubServer.start(0, apk);
        ApiUrl.setBaseUrl(stub.baseUrl());
    }

    @After
    public void stop() {
        if (controller != null) {
            // Runs the activity down its lifecycle before the stub stops; tests that already
            // destroyed it set controller to null.
            controller.pause().stop().destroy();
        }
        stub.stop();
        // Resets the static network id that a test may set.
        ExtFunctionsKt.networkId = null;
    }

    /** Starts the launcher and lets the launch finish (connected, settings applied). */
    void launch() throws InterruptedException {
        // Zeroed so that the wait below ends only once the launch has applied the stub's settings
        // and set a new sensitivity.
        MouseConfig.sensitivity = 0;
        start();
        idle(3000);
        waitFor(() -> MouseConfig.sensitivity != 0);
    }

    void start() {
        controller = Robolectric.buildActivity(GamingActivity.class).setup();
        activity = controller.get();
        handler = activity.handler;
        download = handler.downloadController;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Fails with "timed out" after 20 seconds of real time. Each round runs 10 ms of looper
        // time, then sleeps 5 ms so background threads can move on.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(5)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(10);
        }
    }

    void tap(int id) {
        activity.findViewById(id).performClick();
        // Runs whatever the click posted at the current looper time, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the ball and waits for the menu's user info. */
    void openMenu() throws InterruptedException {
        handler.floatingHandler.ball.performClick();
        // The time-left text is filled from the user info, so once it is non-empty the fetch has
        // finished.
        waitFor(() -> handler.infoPanel.timeLeftText.length() > 0);
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String dialogText(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    static void click(int id) {
        dialog().findViewById(id).performClick();
        // A zero-length idle runs only the tasks already due.
        idle(0);
    }

    static String time(long seconds) {
        return TimeFormatter.instance.format(seconds, R.array.time_count_format_array_eng);
    }

    static String message() {
        return dialogText(R.id.custom_dialog_message);
    }

    String string(int id) {
        return activity.getString(id);
    }

    /** Has the media session report the round-trip time (ms) at the time (ms). */
    void rtt(String rtt, long time) {
        // Only the active candidate pair carries the round trip; the video ssrc report with a byte
        // count goes along with it in the same stats array.
        activity.runtime.controller.peerConnection.setStats(new StatsReport[]{new StatsReport("googCandidatePair", time,
                new StatsReport.Value[]{new StatsReport.Value("googActiveConnection", "true"), new StatsReport.Value("googRtt", rtt)}),
                new StatsReport("ssrc", time, new StatsReport.Value[]{new StatsReport.Value("mediaType", "video"), new StatsReport.Value("bytesReceived", "1")})});
    }

    /** The screen's first view of the class. */
    <T> T screen(Class<T> type) {
        // Searches only the direct children of the handler's container, and returns null when none
        // match.
        ViewGroup container = handler.container;
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (type.isInstance(child)) return type.cast(child);
        }
        return null;
    }
}
