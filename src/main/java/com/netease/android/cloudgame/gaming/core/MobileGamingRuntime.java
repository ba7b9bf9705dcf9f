package com.netease.android.cloudgame.gaming.core;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.Nullable;

import com.client.game.core.gaming.runtime.EmptyGamingRuntime;
import com.client.game.core.service.api.host.RuntimeHost;
import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher;
import com.netease.android.cloudgame.gaming.download.AbstractDownloader;
import com.netease.android.cloudgame.gaming.net.CommonSettings;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.export.data.TrialGameRemainResp;
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse;

import app.cloud.game.client.gaming.download.Downloader;
import app.cloud.game.client.gaming.view.overlay.MenuRequests;
import app.cloud.game.client.network.ApiUrl;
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
 * statuses, then the media session connects (SocketConnectedEvent), the stats reporter starts and
 * onConnected runs. It answers the menu's account requests from the app's server.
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
    @Nullable
    private SimpleHttp.Callback<TrialGameRemainResp> pendingTrial;

    public void start(Action onConnected) {
        NotifyCenter.instance.register(this);
        GameLauncher.LauncherStatus[] steps = {GameLauncher.LauncherStatus.PENDING, GameLauncher.LauncherStatus.BANDWIDTH_DETECTING,
                GameLauncher.LauncherStatus.LATENCY_DETECTING, GameLauncher.LauncherStatus.PENDING_TICKET};
        for (int i = 0; i < steps.length; i++) {
            GameLauncher.LauncherStatus status = steps[i];
            int percent = i * 30;
            handler.postDelayed(() -> GameLauncher.instance.changeStatus(status, percent, null), (i + 1) * STEP_MS);
        }
        handler.postDelayed(() -> {
            controller = new InputController();
            GameLauncher.instance.changeStatus(GameLauncher.LauncherStatus.SUCCESS, 100, null);
            reporter.setResolutionListener((width, height, codec) -> NotifyCenter.instance.post(new MobileMenuHandler.ResolutionEvent()));
            reporter.start(request, controller);
            NotifyCenter.instance.post(new MobileMenuHandler.SocketConnectedEvent(true));
            onConnected.call();
        }, (steps.length + 1) * STEP_MS);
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
        SimpleHttp.JsonRequest.send(new SimpleHttp.JsonRequest<UserInfoResponse>(
                ApiUrl.format("/api/v2/user_info?uid=%s", ServiceRegistry.get(IAccountService.class).getUserId())) {
            {
                onSuccess = response -> {
                    event.callback.onSuccess(response);
                    if (pendingTrial != null) {
                        sendTrialRequest(pendingTrial);
                        pendingTrial = null;
                    }
                };
            }
        });
    }

    private void sendTrialRequest(SimpleHttp.Callback<TrialGameRemainResp> callback) {
        SimpleHttp.JsonRequest.send(new SimpleHttp.JsonRequest<TrialGameRemainResp>(
                ApiUrl.format("/api/v2/trial_remain?game_code=%s", request.gameCode)) {
            {
                onSuccess = callback;
            }
        });
    }
}
