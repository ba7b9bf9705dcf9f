/*
 * Drives FullSpeedDownloadDialog against a real MiniDownloadHandler whose requests go to a local
 * StubServer serving a generated apk. setUp builds the apk, starts the server, points ApiUrl at it
 * and creates the handler. open primes the content length, initialises the handler and shows the
 * dialog, whose dismiss callback records "dismissed" in events. The remaining helpers poll the
 * paused main looper until a condition holds, press retry and switch the reported network type.
 * tearDown destroys the handler before it stops the server.
 */
package com.netease.android.cloudgame.gaming.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.android.cloudgame.gaming.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.cloud.game.client.network.ApiUrl;
import app.cloud.game.client.widget.dialog.CustomDialog;
import app.cloud.play.core.gaming.network.speed.BandwidthMeter;
import app.minigame.download.MiniDownloadData;
import app.minigame.download.MiniDownloadManager;
import app.minigame.download.MiniDownloadManagerTest;
import kotlin.Unit;
import stub.server.StubServer;

/** The full-speed dialog over a real download handler against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class FullSpeedDownloadDialogTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Filled only by the dialog's dismiss callback, so a test can tell whether that callback ran.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private File apk;
    private StubServer server;
    private MiniDownloadManager.MiniDownloadHandler handler;
    private FullSpeedDownloadDialog dialog;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.setupActivity(Activity.class);
        // The same configured app id later becomes the package name that the second test installs.
        apk = MiniDownloadManagerTest.makeApk(tmp.newFolder(), MiniDownloadData.fromConfig().appId);
        server = StubServer.start(0, apk);
        ApiUrl.setBaseUrl(server.baseUrl());
        handler = new MiniDownloadManager().new MiniDownloadHandler();
    }

    @After
    public void tearDown() {
        handler.destroy();
        server.stop();
    }

    private MiniDownloadData open(String url) {
        MiniDownloadData info = new MiniDownloadData(url, MiniDownloadData.fromConfig().appId, "");
        // The apk's byte length is stored under the download url before init, and the progress
        // assertions use that same length as the total.
        activity.getSharedPreferences("content_length_file", Context.MODE_PRIVATE).edit().putLong(url, apk.length()).apply();
        handler.init(activity, info);
        // The dialog opens at 37 percent, and the first test expects the bar at 370, so the bar
        // counts in thousandths.
        dialog = new FullSpeedDownloadDialog(activity, (byte) 2, 37, apk.length(), handler, info, () -> {
            events.add("dismissed");
            return Unit.INSTANCE;
        });
        dialog.show();
        return info;
    }

    private <T extends View> T view(int id) {
        return dialog.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each pass checks the condition and fails the test once 20 seconds have passed. It then
        // runs the queued main-looper work, so download callbacks posted to the main thread
        // arrive, and sleeps 5 ms.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(5)) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void waitForError() throws InterruptedException {
        // The second button turning visible marks the error state; the progress text and the first
        // button's label must then read as error and retry.
        waitFor(() -> view(R.id.exit_full_speed_download_btn2).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.general_full_speed_error), text(R.id.progress_tv));
        assertEquals(activity.getString(R.string.general_full_speed_retry), text(R.id.exit_full_speed_download_btn1));
    }

    private void retry() {
        // Advances the main looper's clock by one second, so delayed main-thread work runs before
        // the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view(R.id.exit_full_speed_download_btn1).performClick();
    }

    private void setNetwork(int type) {
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void openingGoesFullSpeedShowsProgressAndCompletionCloses() throws Exception {
        // With 20000 recorded as bandwidth, a plain start is throttled to 16000, four fifths of
        // it, and opening the dialog lifts the limit to Long.MAX_VALUE.
        BandwidthMeter.update(20000);
        MiniDownloadData info = MiniDownloadData.fromConfig();
        handler.start(activity, info, false, false);
        assertEquals(16000L, handler.request.speedLimit);

        open(info.url);
        assertEquals(Long.MAX_VALUE, handler.request.speedLimit);
        assertEquals(370, ((ProgressBar) view(R.id.progress_bar)).getProgress());
        assertEquals(activity.getString(R.string.general_full_speed_progress_info, 37), text(R.id.progress_tv));

        waitFor(() -> handler.downloadedSize > 0);
        // Once bytes arrive, the bar shows downloaded bytes in thousandths of the apk size: half
        // the file would give 500.
        assertEquals(handler.downloadedSize * 1000 / apk.length(), ((ProgressBar) view(R.id.progress_bar)).getProgress());
        waitFor(() -> events.contains("dismissed"));
        // Completion both closes the dialog and removes it from the handler's listeners.
        assertFalse(dialog.isShowing() || handler.listeners.contains(dialog));
    }

    @Test
    public void errorsOfferRetryThatResumesAsksOnMobileAndRestartsAfterCheckFailure() throws Exception {
        setNetwork(ConnectivityManager.TYPE_WIFI);
        MiniDownloadData info = open(server.baseUrl() + "/flaky.apk");
        // The flaky route ends in an error, which waitForError then waits for.
        handler.start(activity, info, false, true);
        waitForError();

        retry();
        // While a retry runs, the second button is hidden again.
        assertEquals(View.GONE, view(R.id.exit_full_speed_download_btn2).getVisibility());
        waitForError();

        // On mobile data, with the route now serving 40000 zero bytes in place of the apk, a retry
        // first asks for confirmation with a size ending in "GB". The second button stays visible
        // until the positive button is pressed.
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        File text = tmp.newFile();
        Files.write(text.toPath(), new byte[40000]);
        server.routes.put("/flaky.apk", StubServer.file(text));
        retry();
        CustomDialog confirm = (CustomDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.message.toString().endsWith("GB"));
        assertEquals(View.VISIBLE, view(R.id.exit_full_speed_download_btn2).getVisibility());
        confirm.findViewById(com.netease.android.cloudgame.commonui.R.id.custom_dialog_positive).performClick();
        assertFalse(confirm.isShowing());
        assertEquals(View.GONE, view(R.id.exit_full_speed_download_btn2).getVisibility());
        // This download fails too, but only after more than half the bar has filled.
        waitForError();
        assertTrue(((ProgressBar) view(R.id.progress_bar)).getProgress() > 500);

        // The next retry starts again from zero rather than resuming.
        retry();
        assertEquals(0, ((ProgressBar) view(R.id.progress_bar)).getProgress());
        assertEquals(View.GONE, view(R.id.exit_full_speed_download_btn2).getVisibility());
        waitForError();

        // Once a package with the app id is installed, a retry closes the dialog and runs the
        // dismiss callback instead of downloading.
        PackageInfo installed = new PackageInfo();
        installed.packageName = info.appId;
        shadowOf(activity.getPackageManager()).installPackage(installed);
        retry();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(events.contains("dismissed"));
    }
}
