/*
 * Tests the menu's game-download panel and the features around it: download progress, pause and
 * resume, network-type changes, install and opening of the finished game, the play-time download
 * notice, full-speed mode, the high frame-rate switch, getting time and the exit dialog. Each test
 * starts on Wi-Fi with the bandwidth meter reset, then may switch the shadowed active network, set
 * config flags or replace the stub's APK route before launching. A dynamic-proxy listener counts
 * pause callbacks so a test can wait for the download worker to stop. Installation is simulated by
 * registering a package with a launcher activity and broadcasting that it was added.
 */
package app.mobile.menu;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.view.dialog.FullSpeedDownloadDialog;

import java.io.File;
import java.lang.reflect.Proxy;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import app.cloud.game.client.config.ConfigManager;
import app.cloud.play.core.gaming.network.speed.BandwidthMeter;
import app.minigame.download.MiniDownloadManager;
import app.util.ext.ExtFunctionsKt;
import stub.server.StubServer;

/** The full game's download, full speed, high frame rate and get time, from the launcher. */
public class MenuDownloadTest extends GamingScreen {
    /**
     * The MIME type the install intent must carry.
     */
    private static final String APK = "application/vnd.android.package-archive";
    private final ConfigManager config = ConfigManager.instance;
    private final Context app = RuntimeEnvironment.getApplication();
    private final String game = ConfigManager.getGamePackage();
    /**
     * Count of onPause calls seen by the proxy listener; paused resets it to zero.
     */
    private int pauses;

    @Before
    public void wifi() {
        // Reset to zero here; launchSlow sets 5000 to throttle the download.
        BandwidthMeter.update(0);
        network(TYPE_WIFI);
    }

    /** Makes a network of the type active and tells the platform's callbacks. */
    private void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets the active network info, calls onAvailable on every registered callback, then runs
        // the tasks they post.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(type));
        }
        idle(0);
    }

    /** Launches with a speed limit that makes the download last seconds. */
    private void launchSlow() throws Exception {
        BandwidthMeter.update(5000);
        launch();
        // The proxy answers Object methods against the test instance, counts each onPause, and
        // returns null for every other callback.
        download.downloader.addListener((MiniDownloadManager.DownloadListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MiniDownloadManager.DownloadListener.class}, (proxy, method, args) -> method.getDeclaringClass() == Object.class
                        ? method.invoke(this, args) : method.getName().equals("onPause") ? (Object) (pauses++) : null));
    }

    /** Runs what pauses the download and waits until its worker has stopped (the pause told twice). */
    private void paused(Runnable pause) throws InterruptedException {
        pauses = 0;
        pause.run();
        waitFor(() -> pauses == 2);
    }

    private static String toast() {
        View view = ShadowToast.getLatestToast().getView();
        TextView text = view.findViewById(R.id.enhance_toast_view_text);
        // Toasts use one of two layouts: the plain text view, or the status text view when the
        // plain one is absent.
        return (text != null ? text : (TextView) view.findViewById(R.id.enhance_toast_view_status_text)).getText().toString();
    }

    private String action() {
        return download.actionButton.getText().toString();
    }

    private long downloaded() {
        // Reads the bytes written so far from the concrete handler class.
        return ((MiniDownloadManager.MiniDownloadHandler) download.downloader).downloadedSize;
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private void installGame() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = game;
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // Registers the package with a main launcher activity so launching the game resolves, then
        // broadcasts PACKAGE_ADDED so the screen can react.
        packages.installPackage(info);
        ComponentName main = new ComponentName(game, game + ".Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, filter);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + game)));
        idle(0);
    }

    @Test
    public void onWifiTheDownloadStartsMovesPausesResumesAndTellsNoSpace() throws Exception {
        // The throttled speed keeps the bar moving slowly enough for the tap to pause it midway.
        launchSlow();
        waitFor(() -> download.progressBar.getProgress() > 0);
        assertTrue(download.progressText.getText().toString().startsWith(string(R.string.gaming_download_progress_text)));
        paused(() -> tap(R.id.menu_action));
        assertEquals(3, download.status);
        // The percent follows the bytes of the file's real length, learnt by this first download.
        assertEquals(downloaded() * 100 / apk.length(), download.progressBar.getProgress());
        // Integer division floors the percent: 1234 of 5000 bytes gives 24, shown as the pause
        // text followed by "24%".
        assertEquals(string(R.string.gaming_download_pause_text) + download.progressBar.getProgress() + "%", download.progressText.getText().toString());
        assertEquals(string(R.string.gaming_download_continue), action());
        // The replacement route announces a 2^50-byte body and sends nothing. The resume then ends
        // in status 5, with a no-space toast and a retry button.
        stub.routes.put(StubServer.APK_PATH, exchange -> {
            exchange.sendResponseHeaders(200, 1L << 50);
            exchange.close();
        });
        tap(R.id.menu_action);
        waitFor(() -> download.status == 5);
        assertEquals(string(R.string.gaming_download_no_space), toast());
        assertEquals(string(R.string.common_retry), action());
        // Serving the real file again lets retry restart the download, and the button goes back to
        // pause.
        stub.routes.put(StubServer.APK_PATH, StubServer.file(apk));
        tap(R.id.menu_action);
        assertEquals(string(R.string.gaming_download_pause), action());
    }

    @Test
    public void onMobileDataStartAndResumeAskAndTheNetworkPausesAndResumes() throws Exception {
        network(TYPE_MOBILE);
        // Turns on the mobile-data increase and sets its remind time and text; the text is toasted
        // two seconds into a mobile-data pause.
        config.putString("mini", "cellular_increase_switch", "1");
        config.putString("mini", "cellular_increase_remind_time", "2");
        config.putString("mini", "cellular_increase_remind_text", "remind");
        launchSlow();
        // On mobile data the download waits at status 1. Starting it asks first, and the positive
        // button moves it to 2.
        assertEquals(1, download.status);
        tap(R.id.menu_action);
        click(R.id.custom_dialog_positive);
        assertEquals(2, download.status);
        network(TYPE_WIFI);
        // Going to Wi-Fi and back to mobile pauses the running download at status 3, and a return
        // to Wi-Fi resumes it without asking.
        paused(() -> network(TYPE_MOBILE));
        assertEquals(3, download.status);
        idle(2000);
        assertEquals("remind", toast());
        network(TYPE_WIFI);
        assertEquals(2, download.status);
        waitFor(() -> downloaded() > 0);
        paused(() -> network(TYPE_MOBILE));
        // Resuming on mobile asks again. The message ends with the remaining size in GiB to two
        // places: 536870912 remaining bytes shows "0.5".
        tap(R.id.menu_action);
        assertEquals(3, download.status);
        assertEquals(apk.length() - downloaded(), download.remainingBytes);
        assertTrue(message().endsWith(new DecimalFormat("#.##").format(download.remainingBytes / (1024. * 1024 * 1024))));
        click(R.id.custom_dialog_positive);
        assertEquals(2, download.status);
        // With manual download set, a later change from Wi-Fi to mobile no longer pauses, so the
        // status stays at 2.
        config.putBoolean("mini", "manual_download", true);
        network(TYPE_WIFI);
        network(TYPE_MOBILE);
        assertEquals(2, download.status);
    }

    @Test
    public void aDownloadDoneInstallsAndOneFoundAtLaunchOffersInstallAndInstalledLaunches() throws Exception {
        launch();
        // Unthrottled on Wi-Fi, the download completes at status 4 and opens the installer for the
        // APK.
        waitFor(() -> download.status == 4);
        Intent install = started();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(APK, install.getType());

        // A second launch finds the finished file and shows the install label without opening the
        // installer; after installation the status is 6 and the button opens the game.
        controller.pause().stop().destroy();
        launch();
        assertEquals(4, download.status);
        assertNull(started());
        assertEquals(string(R.string.common_upgrade_click_install), action());
        installGame();
        assertEquals(6, download.status);
        tap(R.id.menu_action);
        assertEquals(game, started().getComponent().getPackageName());
    }

    @Test
    public void afterThePlayTimeTheDownloadNoticeShowsOnce() throws Exception {
        network(TYPE_MOBILE);
        config.putBoolean("mini", "download_office_switch", true);
        // The notice waits for 60 seconds of play and the stub reports 30 already played, so it
        // must appear between 29 and 31 seconds in.
        config.putString("mini", "download_delay", "60");
        stub.userInfo.put("GamePlaying", Map.of("gameCode", "full_game", "playedSeconds", 30));
        launch();
        openMenu();
        idle(29000);
        assertNull(dialog());
        idle(2000);
        assertEquals(string(R.string.gaming_download_dialog_prompt), message());
        dialog().dismiss();
        // Reopening the menu and waiting another minute must not bring the notice back.
        tap(R.id.menu_hide);
        handler.floatingHandler.ball.performClick();
        idle(60000);
        assertFalse(dialog().isShowing());
    }

    @Test
    public void fullSpeedFromTheNetPoorNoticeOrTheButtonAndDismissRestores() throws Exception {
        config.putBoolean("mini", "full_speed_download_switch", true);
        config.putBoolean("mini", "download_office_switch", true);
        ExtFunctionsKt.networkId = "WIFI";
        // The APK route trickles 1 KiB every 100 ms, about 10 KiB/s, so the download is still
        // running when full speed takes effect.
        stub.routes.put(StubServer.APK_PATH, exchange -> {
            byte[] bytes = Files.readAllBytes(apk.toPath());
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < bytes.length; i += 1024) {
                    out.write(bytes, i, Math.min(1024, bytes.length - i));
                    out.flush();
                    Thread.sleep(100);
                }
            } catch (InterruptedException ignored) {
            }
        });
        launch();
        openMenu();
        MiniDownloadManager.MiniDownloadHandler downloader = (MiniDownloadManager.MiniDownloadHandler) download.downloader;
        // Feeds a 100 ms round trip each simulated second and waits for the reporter to take each
        // sample, matched by its timestamp, until the poor-network notice opens the full-speed
        // dialog. A 20th round fails the test.
        for (int i = 1; download.fullSpeedDialog == null; i++) {
            long time = i * 1000L;
            rtt("100", time);
            waitFor(() -> activity.runtime.reporter.lastSample != null && activity.runtime.reporter.lastSample.stats.timestamp == time);
            idle(1000);
            assertTrue(i < 20);
        }
        FullSpeedDownloadDialog dialog = download.fullSpeedDialog;
        assertTrue(dialog.isShowing());
        // While the dialog shows, the stream quality is empty and the speed limit is lifted, and
        // the download must keep gaining bytes.
        assertEquals("", activity.runtime.streamQuality);
        assertEquals(Long.MAX_VALUE, downloader.request.speedLimit);
        long downloaded = downloader.downloadedSize;
        waitFor(() -> downloader.downloadedSize > downloaded);
        // Dismissing restores HD and a finite limit. The button then opens a fresh dialog with the
        // same effect.
        dialog.dismiss();
        idle(0);
        assertEquals("HD", activity.runtime.streamQuality);
        assertTrue(downloader.request.speedLimit < Long.MAX_VALUE);

        tap(R.id.menu_full_speed);
        assertTrue(download.fullSpeedDialog != dialog && download.fullSpeedDialog.isShowing());
        assertEquals("", activity.runtime.streamQuality);
    }

    @Test
    public void highFpsSendsTheChoiceSavesItAndAFailureRestoresTheSwitch() throws Exception {
        network(TYPE_MOBILE);
        SharedPreferences prefs = app.getSharedPreferences("mobile_gaming_keyboard_shortcut", 0);
        // With maxFps 30 from the stub, the launch sends fps 30 and hides the row. The second
        // launch, with 60 and the saved high_fps, sends high, shows the row checked and reports a
        // frame_rate event of type 1.
        stub.settings.put("game", Map.of("maxFps", 30));
        launch();
        waitFor(() -> stub.fpsChoices.size() == 1 && download.fpsSwitch.isEnabled());
        assertTrue(stub.fpsChoices.get(0).contains("\"fps\":\"30\""));
        assertEquals(View.GONE, download.fpsRow.getVisibility());

        controller.pause().stop().destroy();
        stub.settings.put("game", Map.of("maxFps", 60));
        prefs.edit().putBoolean("high_fps", true).apply();
        launch();
        waitFor(() -> stub.fpsChoices.size() == 2 && download.fpsSwitch.isEnabled());
        assertTrue(stub.fpsChoices.get(1).contains("\"fps\":\"high\""));
        assertEquals(View.VISIBLE, download.fpsRow.getVisibility());
        assertTrue(download.fpsSwitch.checked);
        waitFor(() -> stub.userEvents.stream().anyMatch(e -> e.contains("frame_rate") && e.contains("\"type\":1")));

        // Clearing the preference and removing the transmission route makes the toggle's request
        // fail. The switch then returns to checked and nothing is saved.
        prefs.edit().clear().apply();
        stub.routes.remove("/api/v2/client_data_transparent_transmission/" + StubServer.GAME_CODE);
        tap(R.id.menu_fps_switch);
        waitFor(() -> download.fpsSwitch.isEnabled());
        assertTrue(download.fpsSwitch.checked);
        assertFalse(prefs.contains("high_fps"));
    }

    @Test
    public void getTimeOpensTheRechargePanelAndClosingRefreshesTheUserInfo() throws Exception {
        network(TYPE_MOBILE);
        launch();
        openMenu();
        // Changed after the menu's first fetch, so closing the recharge dialog must fetch again
        // and show 7200 seconds.
        stub.userInfo.put("free_time_left", 7200);
        tap(R.id.menu_get_time);
        waitFor(() -> dialog() != null);
        assertTrue(dialog().isShowing());
        dialog().dismiss();
        waitFor(() -> handler.infoPanel.timeLeftText.getText().toString().equals(time(7200)));
    }

    @Test
    public void exitDialogFollowsTheDownloadStatus() throws Exception {
        network(TYPE_MOBILE);
        launch();
        activity.onBackPressed();
        // Back while the download is pending warns that quitting may stop it; that dialog's
        // positive button keeps the activity open.
        assertEquals(string(R.string.gaming_download_game_is_downloading), dialogText(R.id.custom_dialog_title));
        assertTrue(message().startsWith(string(R.string.gaming_download_quit_may_stop_download_progress)));
        click(R.id.custom_dialog_positive);
        assertFalse(activity.isFinishing());

        // Places the APK where the downloader looks and flags it complete, so the next launch sees
        // a finished download; started() below drains the install intent that this launch opens.
        File file = ((MiniDownloadManager.MiniDownloadHandler) download.downloader).getApkFile();
        controller.pause().stop().destroy();
        file.getParentFile().mkdirs();
        Files.copy(apk.toPath(), file.toPath());
        config.putBoolean("mini_store", "is_download_complete", true);
        launch();
        started();
        activity.onBackPressed();
        assertEquals(string(R.string.gaming_download_install_prompt), message());
        click(R.id.custom_dialog_positive);
        assertEquals(APK, started().getType());

        // Once the game is installed, back offers to open it locally, and the negative button
        // quits.
        installGame();
        activity.onBackPressed();
        assertEquals(string(R.string.gaming_download_open_local_game_prompt), message());
        click(R.id.custom_dialog_positive);
        assertEquals(game, started().getComponent().getPackageName());
        activity.onBackPressed();
        click(R.id.custom_dialog_negative);
        assertTrue(activity.isFinishing());
    }
}
