/*
 * Every launch step runs on the main looper through one handler; only the bandwidth download runs
 * on its own thread. quit sets stopped and clears that handler's queue, which cancels any step
 * still posted, and the stopped checks drop results that arrive later. The object is its own
 * runtime provider. Its request, reporter, settings and downloader are made with it and returned
 * by the getters. The controller stays null until the SUCCESS step and becomes null again on quit.
 */
package com.netease.android.cloudgame.gaming.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.Nullable;

import com.client.game.core.gaming.runtime.EmptyGamingRuntime;
import com.client.game.core.service.api.host.RuntimeHost;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher;
import com.netease.android.cloudgame.gaming.download.AbstractDownloader;
import com.netease.android.cloudgame.gaming.net.CommonSettings;
import com.netease.android.cloudgame.gaming.net.MediaServerResponse;
import com.netease.android.cloudgame.gaming.view.dialog.GameBadNetworkDialog;
import com.netease.android.cloudgame.gaming.view.dialog.GameMobileNetworkRemindDialog;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.export.data.TrialGameRemainResp;
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import app.cloud.game.client.config.PrefsHelper;
import app.cloud.game.client.gaming.download.Downloader;
import app.cloud.game.client.gaming.view.overlay.MenuRequests;
import app.cloud.game.client.network.ApiUrl;
import app.cloud.game.client.network.NetworkMonitor;
import app.cloud.game.client.notify.InitHandler;
import app.cloud.game.client.notify.NotifyCenter;
import app.cloud.game.client.service.ServiceRegistry;
import app.cloud.game.client.service.plugin.api.IAccountService;
import app.cloud.game.client.util.Action;
import app.mobile.menu.MobileMenuHandler;
import gaming.rtc.stats.GamingRuntime;
import gaming.rtc.stats.RtcStatsReporter;
import gaming.rtc.stats.RuntimeSource;
import rtc.InputController;

/**
 * The game the app ships for, played on the gaming screen: start() walks the launcher through its
 * statuses, checking the network at the bandwidth and latency steps, then the media session
 * connects (SocketConnectedEvent), the stats reporter starts and onConnected runs. It answers the
 * menu's account requests from the app's server.
 */
public class MobileGamingRuntime extends EmptyGamingRuntime implements RuntimeHost, RuntimeSource, GamingRuntime.RuntimeProvider {
    /** Time between two launch statuses. */
    public static final long STEP_MS = 500;

    public final RuntimeRequest request = RuntimeRequest.fromConfig();
    public final RtcStatsReporter reporter = new RtcStatsReporter();
    public final CommonSettings settings = new CommonSettings();
    public final AbstractDownloader downloader = new AbstractDownloader();
    private final Handler handler = new Handler(Looper.getMainLooper());
    @Nullable
    public InputController controller;
    /** The game's picture, which gets the focus back when the menu closes. */
    @Nullable
    public View surface;
    /** The quality last asked of the stream. */
    @Nullable
    public String streamQuality;
    /**
     * Held until the next successful user info response. A second TrialRemainRequest before then
     * replaces the first, and the first callback is never answered.
     */
    @Nullable
    private SimpleHttp.Callback<TrialGameRemainResp> pendingTrial;
    /** Set by quit: the launch goes no further. */
    private boolean stopped;

    /**
     * On mobile data, unless the player ticked "don't remind" before, the launch waits for the
     * reminder: Sure goes on, Cancel leaves the game.
     */
    public void start(Activity activity, Action onConnected) {
        // Registered before any launch work, so menu requests are heard even while the reminder
        // dialog waits; quit undoes this.
        NotifyCenter.instance.register(this);
        if (!NetworkMonitor.instance.isMobile() || PrefsHelper.instance.getBoolean("mobile_network_no_remind")) {
            launch(activity, onConnected);
            return;
        }
        GameMobileNetworkRemindDialog dialog = new GameMobileNetworkRemindDialog(activity);
        dialog.setTitleText(activity.getString(R.string.gaming_mobile_remind_title));
        dialog.setMessageText(activity.getString(R.string.gaming_mobile_remind_message));
        // Whatever state the box had when the dialog reports its dismissal is stored, and a stored
        // true skips the reminder on later starts.
        dialog.setDismissCallback(checked -> PrefsHelper.instance.putBoolean("mobile_network_no_remind", checked));
        dialog.setSureListener(v -> launch(activity, onConnected));
        // Cancel goes through quit, so the registration above is undone before the activity
        // finishes.
        dialog.setCancelListener(v -> quit(activity::finish));
        dialog.show();
    }

    private void launch(Activity activity, Action onConnected) {
        // With STEP_MS at 500, PENDING shows at 500 ms and the network check starts at 1000 ms.
        // Both delays count from this same moment, not one after the other.
        handler.postDelayed(() -> GameLauncher.instance.changeStatus(GameLauncher.LauncherStatus.PENDING, 0, null), STEP_MS);
        handler.postDelayed(() -> checkNetwork(activity, onConnected), 2 * STEP_MS);
    }

    /**
     * The bandwidth step times the download of the server's block of bytes (Mbps), the latency step
     * asks the server for the media server's answer. A bad network stops the launch at
     * GameBadNetworkDialog: retry checks again, cancel leaves the game.
     */
    private void checkNetwork(Activity activity, Action onConnected) {
        // Progress moves through 30 here, 60 at latency, 90 at the ticket and 100 at success.
        GameLauncher.instance.changeStatus(GameLauncher.LauncherStatus.BANDWIDTH_DETECTING, 30, null);
        // The download blocks, so it runs on a plain thread. An IOException ends the count early,
        // and the bandwidth is worked out from the bytes that did arrive; zero bytes give 0.
        new Thread(() -> {
            long bytes = 0;
            long begin = System.nanoTime();
            try (InputStream in = new URL(ApiUrl.format("/api/v2/speed_test")).openStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) bytes += n;
            } catch (IOException ignored) {
            }
            // Bytes times 8 gives bits, and bits per nanosecond times 1000 gives megabits per
            // second. For example, 1,250,000 bytes in 1,000,000,000 ns gives 1,250,000 × 8000 /
            // 1e9 = 10 Mbps. Math.max keeps the divisor at 1 ns or more, and integer division
            // truncates.
            long bandwidth = bytes * 8000 / Math.max(1, System.nanoTime() - begin);
            handler.post(() -> {
                // quit may have run during the download; the thread still posts its result, and
                // this check drops it.
                if (stopped) return;
                GameLauncher.instance.changeStatus(GameLauncher.LauncherStatus.LATENCY_DETECTING, 60, null);
                SimpleHttp.JsonRequest.send(new SimpleHttp.JsonRequest<MediaServerResponse>(ApiUrl.format("/api/v2/media_server")) {
                    {
                        onSuccess = info -> {
                            if (stopped) return;
                            // All three must hold: bandwidth strictly above the requirement,
                            // latency at most the requirement, and the loss value times 100
                            // strictly below packetLossRequired. For example, a loss of 0.02
                            // against 5 passes, while 0.05 against 5 fails.
                            if (bandwidth > info.bandwidthRequired && info.getLatencyForUser() <= info.latencyRequired
                                    && info.getPckLossForUser() * 100 < info.packetLossRequired) {
                                connect(onConnected);
                                return;
                            }
                            // Retry runs checkNetwork again from the bandwidth step with a fresh
                            // thread, and cancelling the dialog goes through quit.
                            GameBadNetworkDialog dialog = new GameBadNetworkDialog(activity, info, true, bandwidth,
                                    activity.getString(R.string.gaming_bad_network_tips), activity.getString(R.string.common_retry),
                                    v -> checkNetwork(activity, onConnected));
                            dialog.setOnCancelListener(d -> quit(activity::finish));
                            dialog.show();
                        };
                    }
                });
            });
        }).start();
    }

    private void connect(Action onConnected) {
        // Counting from a passed check: PENDING_TICKET at 500 ms, then controller and SUCCESS at
        // 1000 ms. A quit before then removes both.
        handler.postDelayed(() -> GameLauncher.instance.changeStatus(GameLauncher.LauncherStatus.PENDING_TICKET, 90, null), STEP_MS);
        handler.postDelayed(() -> {
            // The controller is made before reporter.start takes it and before onConnected runs,
            // so getController is no longer null by then.
            controller = new InputController();
            GameLauncher.instance.changeStatus(GameLauncher.LauncherStatus.SUCCESS, 100, null);
            // Each resolution change is passed on only as a bare ResolutionEvent; the width,
            // height and codec are not forwarded.
            reporter.setResolutionListener((width, height, codec) -> NotifyCenter.instance.post(new MobileMenuHandler.ResolutionEvent()));
            reporter.start(request, controller);
            NotifyCenter.instance.post(new MobileMenuHandler.SocketConnectedEvent(true));
            onConnected.call();
        }, 2 * STEP_MS);
    }

    @Override
    public GamingRuntime get() {
        return this;
    }

    @Override
    public InputController getController() {
        return controller;
    }

    @Override
    public RuntimeRequest getRequest() {
        return request;
    }

    @Override
    public IRtcReporter getRtcReporter() {
        return reporter;
    }

    @Override
    public CommonSettings getSettings() {
        return settings;
    }

    @Override
    public Downloader<String> getDownloader() {
        return downloader;
    }

    @Override
    public void switchQuality(String quality, @Nullable Action done) {
        // Only records the quality and calls done at once; done may be null.
        streamQuality = quality;
        if (done != null) {
            done.call();
        }
    }

    @Override
    public void onMenuClosed() {
        if (surface != null) {
            surface.requestFocus();
        }
    }

    @Override
    public void quit(Action callback) {
        // stopped goes first so that callbacks already under way drop out. Clearing the queue then
        // cancels pending steps, the controller is dropped, and callback runs last, after
        // NotifyCenter no longer holds this object.
        stopped = true;
        handler.removeCallbacksAndMessages(null);
        reporter.stop();
        controller = null;
        NotifyCenter.instance.unregister(this);
        callback.call();
    }

    /** Answered after the user info the menu asks for with it, which hides the trial tag. */
    @InitHandler("trial remain request")
    public void on(MenuRequests.TrialRemainRequest event) {
        pendingTrial = event.callback;
    }

    @InitHandler("user info request")
    public void on(MenuRequests.UserInfoRequest event) {
        // The user id is read from the account service when each request is made; only a
        // successful response answers the menu and sends the held trial request.
        SimpleHttp.JsonRequest.send(new SimpleHttp.JsonRequest<UserInfoResponse>(
                ApiUrl.format("/api/v2/user_info?uid=%s", ServiceRegistry.get(IAccountService.class).getUserId())) {
            {
                onSuccess = response -> {
                    event.callback.onSuccess(response);
                    if (pendingTrial != null) {
                        sendTrialRequest(pendingTrial);
                        // Cleared after sending, so the next user info response does not send it
                        // again.
                        pendingTrial = null;
                    }
                };
            }
        });
    }

    private void sendTrialRequest(SimpleHttp.Callback<TrialGameRemainResp> callback) {
        // The game code comes from the request read at construction, and the menu's callback gets
        // the response directly.
        SimpleHttp.JsonRequest.send(new SimpleHttp.JsonRequest<TrialGameRemainResp>(
                ApiUrl.format("/api/v2/trial_remain?game_code=%s", request.gameCode)) {
            {
                onSuccess = callback;
            }
        });
    }
}
