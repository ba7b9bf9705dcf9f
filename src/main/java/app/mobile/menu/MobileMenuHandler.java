/*
 * Runs the in-game menu overlay for a streamed game session. It shows and hides a menu view inside
 * a host FrameLayout with a slide-in animation and keeps the floating ball and its red dot in
 * step. It reacts to bus events delivered to the @InitHandler-tagged on() overloads. The inner
 * DownloadController follows a full-package download through a byte status code: the downloader
 * and network callbacks all go through updateDownloadStatus, which redraws the progress bar, label
 * and action button, and the click handlers branch on that same status. The inner MenuInfoPanel is
 * registered for RTC stats only while the menu is visible, showing region and a colored round-trip
 * delay, and it holds the time and VIP views that on(UserInfoResponse) fills. gameSession,
 * container, floatingHandler and menuView are shared by both inner classes.
 */
package app.mobile.menu;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import com.netease.android.cloud.push.data.ResponsePlayingPopupTime;
import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.commonui.view.IconButton;
import com.netease.android.cloudgame.commonui.view.SwitchButton;
import com.netease.android.cloudgame.commonui.view.SwitchImageView;
import com.netease.android.cloudgame.config.MiniConfig;
import com.netease.android.cloudgame.gaming.Input.InputView;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.core.IRtcReporter;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.download.AbstractDownloader;
import com.netease.android.cloudgame.gaming.faq.FaqActivity;
import com.netease.android.cloudgame.gaming.net.CommonSettingResponse;
import com.netease.android.cloudgame.gaming.view.dialog.FullSpeedDownloadDialog;
import com.netease.android.cloudgame.gaming.view.menu.BallView;
import com.netease.android.cloudgame.gaming.view.menu.MobileMenuQualityView;
import com.netease.android.cloudgame.gaming.view.notify.NotifyDialogView;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.export.data.TrialGameRemainResp;
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse;
import com.netease.android.cloudgame.web.NWebView;

import app.cloud.game.client.config.ConfigManager;
import app.cloud.game.client.config.PrefsHelper;
import gaming.rtc.stats.GamingRuntime;
import gaming.rtc.stats.RtcStatsReporter;
import app.minigame.download.MiniDownloadData;
import app.minigame.download.MiniDownloadManager;
import app.minigame.download.VideoData;
import app.cloud.game.client.gaming.input.MouseConfig;
import gaming.netstats.NetStats;
import app.cloud.game.client.gaming.view.overlay.MenuRequests;
import app.cloud.game.client.gaming.view.overlay.NetNoticeMessage;
import app.cloud.game.client.gaming.view.overlay.TipsView;
import app.cloud.game.client.log.AppLog;
import app.cloud.game.client.network.ApiUrl;
import app.cloud.game.client.network.NetworkListener;
import app.cloud.game.client.network.NetworkMonitor;
import app.cloud.game.client.notify.InitHandler;
import app.cloud.game.client.notify.NotifyCenter;
import app.cloud.game.client.report.ReporterHolder;
import app.cloud.game.client.service.ServiceRegistry;
import app.cloud.game.client.service.plugin.api.IAccountService;
import app.cloud.game.client.service.plugin.api.IPayService;
import app.cloud.game.client.service.plugin.api.PatchSwitch;
import app.cloud.game.client.service.plugin.api.VaInstallEvent;
import app.cloud.game.client.util.Action;
import app.cloud.game.client.util.JsonUtils;
import app.cloud.game.client.util.NetworkUtils;
import app.cloud.game.client.util.TimeFormatter;
import app.cloud.game.client.widget.TickTimer;
import app.cloud.game.client.widget.dialog.CustomDialog;
import app.cloud.game.client.widget.dialog.DialogHelper;
import app.util.ext.ExtFunctionsKt;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Objects;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileMenuHandler {
    public final class DownloadController implements MiniDownloadManager.DownloadListener, NetworkListener {
        /**
         * onReady casts this to MiniDownloadHandler without an instanceof check to read totalSize,
         * while onFullSpeedDismiss checks the type before disabling full-speed mode.
         */
        public final MiniDownloadManager.DownloadController downloader = new MiniDownloadManager().new MiniDownloadHandler();
        @Nullable
        public MiniDownloadData downloadData;
        // 下载状态：1 未开始，2 下载中，3 已暂停，4 已下载，5 出错，6 已安装
        public byte status = 0;
        /**
         * Holds the code from the last onFail. With status 5, code 4 makes a retry call start()
         * instead of resume() and skips the mobile-data prompt for full speed. Code 3 adds a
         * no-space toast. Codes 2 and 6 allow an automatic resume when Wi-Fi returns.
         */
        public int errorCode = 0;
        public ConstraintLayout rootLayout;
        public ProgressBar progressBar;
        public TextView progressText;
        public IconButton actionButton;
        public TextView downloadText;
        public ImageView redDot;
        /**
         * Set to totalSize in onReady and then reduced by the saved progress, and recomputed as
         * totalSize minus downloaded bytes on each onProgress. It is the size quoted in the
         * mobile-data dialog and is handed to the full-speed dialog.
         */
        public long remainingBytes = 0;
        public long totalSize = 0;
        public boolean enabled = false;
        /**
         * Whole-number percent derived from bytes. Every text that shows it caps it at 99, so 100%
         * is never printed while the download is still running.
         */
        public int progress = 0;
        /**
         * Becomes true once onProgress has run. updateDownloadStatus(4) uses it to choose between
         * asking the user with a dialog (the download was already complete when onReady ran) and
         * installing at once (it finished while the player watched).
         */
        public boolean hasProgress = false;
        /**
         * True while the full-speed dialog is open. onNetworkTypeChanged then skips its automatic
         * pause and resume so the dialog keeps control of the download.
         */
        public boolean fullSpeedRunning = false;
        public FullSpeedDownloadDialog fullSpeedDialog = null;
        /**
         * Null until game settings are known, then true when the game's maxFps is 30. A true value
         * hides the FPS row and forces the high-FPS request off. on(SocketConnectedEvent) fetches
         * settings first while this is still null.
         */
        @Nullable
        public Boolean isSpecialGame = null;
        @Nullable
        public LinearLayout layoutRoot, netRow, fpsRow, ballRow;
        @Nullable
        public SwitchButton netSwitch, speedSwitch, fpsSwitch;
        @Nullable
        public SwitchImageView netSwitchImage, speedSwitchImage, fpsSwitchImage;
        @Nullable
        public TextView hintText;
        @Nullable
        public View viewA, viewB;

        /**
         * Kept on the controller so on(UserInfoResponse) can remove the pending copy before
         * posting again, leaving at most one scheduled download notice.
         */
        @Nullable
        public Runnable downloadNoticeRunnable;

        /**
         * Running total of reminderTimer.elapsed, added to each time the connection moves back to
         * Wi-Fi, so cellular time adds up across several cellular periods.
         */
        public int accumulated = 0;
        public final boolean cellularIncrease;
        public final boolean cellularSingle; // 是否只提示一次
        public final int remindTime;
        public final String remindText;
        /**
         * Used without a null check in onNetworkTypeChanged whenever cellularIncrease is true.
         */
        public TickTimer reminderTimer;

        public boolean unusedFlag = false;
        public final boolean patchEnabled;

        /**
         * Changes nothing unless all four containers are present, then gives each the same
         * orientation.
         */
        public final void setLayoutOrientation(boolean isVertical) {
            if (layoutRoot == null || netRow == null || fpsRow == null || ballRow == null) {
                return;
            }

            layoutRoot.setOrientation(isVertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            netRow.setOrientation(isVertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            fpsRow.setOrientation(isVertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            ballRow.setOrientation(isVertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        }

        /**
         * Reads the cellular-reminder configuration once. cellularIncrease is true only when the
         * int equals 1, and cellularSingle only when the type string equals "single". remindTime
         * defaults to 60 and remindText to an empty string. Later configuration changes are not
         * seen by this instance.
         */
        public DownloadController() {
            cellularIncrease = ConfigManager.instance.getInt("mini", "cellular_increase_switch", 0) == 1;
            cellularSingle = Objects.equals(ConfigManager.instance.getString("mini", "cellular_increase_type", null), "single");
            remindTime = ConfigManager.instance.getInt("mini", "cellular_increase_remind_time", 60);
            remindText = ConfigManager.instance.getString("mini", "cellular_increase_remind_text", "");
            PatchSwitch.isEnabled();
            patchEnabled = false;
        }

        /**
         * The start event is reported only when a user-started download happens before the
         * user_started flag was ever written. The flag is written true on every call, including
         * automatic ones from the notice dialog, so after any start no later user start reports
         * again. The read must stay before the write.
         */
        public final void startDownload(boolean startFromUser) {
            if (startFromUser) {
                if (!ExtFunctionsKt.getMenuDownloadPrefs().getBoolean("user_started", false)) {
                    ReporterHolder.getReporter().reportUserWithExtra("mini_full_package_start_download", null);
                }
            }
            ExtFunctionsKt.getMenuDownloadPrefs().edit().putBoolean("user_started", true).apply();
            downloader.start(container.getContext(), downloadData, false, false);
        }

        /**
         * Does nothing without a runtime request. Both FPS switches are disabled until the server
         * answers, so a second toggle cannot overlap the first. The success path re-enables them
         * and syncs them to high. The failure path re-enables them and puts them back to !high,
         * because the user has already flipped them.
         */
        public void setHighFps(boolean high) {
            if (gameSession.getRequest() == null) {
                return;
            }
            if (fpsSwitch != null) {
                fpsSwitch.setEnabled(false);
            }
            if (fpsSwitchImage != null) {
                fpsSwitchImage.setEnabled(false);
            }
            SimpleHttp.JsonRequest<SimpleHttp.Response> setFpsRequest = new SimpleHttp.JsonRequest<SimpleHttp.Response>(
                    ApiUrl.format("/api/v2/client_data_transparent_transmission/%s", gameSession.getRequest().gameCode)) {
                {
                    // The op_data fps value is "high" when high is true and "30" otherwise. The
                    // body also carries the account's user id and the game code.
                    String fpsValue = high ? "high" : "30";

                    try {
                        JSONObject data = new JSONObject();
                        JSONObject opData = new JSONObject();
                        opData.put("fps", fpsValue);
                        data.put("user_id", ServiceRegistry.get(IAccountService.class).getUserId());
                        data.put("game_code", gameSession.getRequest().gameCode);
                        data.put("", "change_fps");
                        data.put("op_data", opData);
                        body = data.toString();
                    } catch (JSONException ignored) {
                    }
                    onSuccess = response -> onSwitchSuccess(high, response);
                    onFailure = (code_, msg) -> {
                        if (fpsSwitch != null) {
                            fpsSwitch.setEnabled(true);
                            fpsSwitch.setChecked(!high);
                        }
                        if (fpsSwitchImage != null) {
                            fpsSwitchImage.setEnabled(true);
                            fpsSwitchImage.setIsOn(!high);
                        }
                        AppLog.e("MobileMenuHandler", "high-fps switch failure, code = " + code_ + ", msg = " + msg);
                    };
                }

                // Saves the choice with setMobileHighFps and flips each switch only when it
                // differs from high_. This lets calls made without a tap (from the socket or
                // settings paths) still bring the UI in line. The frame_rate report carries type 1
                // or 0, or an empty map if the request has gone away by then.
                public void onSwitchSuccess(boolean high_, SimpleHttp.Response response) {
                    AppLog.i("MobileMenuHandler", "high-fps switch success");
                    if (fpsSwitch != null) {
                        fpsSwitch.setEnabled(true);
                    }
                    if (fpsSwitchImage != null) {
                        fpsSwitchImage.setEnabled(true);
                    }
                    ExtFunctionsKt.setMobileHighFps(container.getContext(), high_);
                    HashMap<String, Object> map = new HashMap<>();
                    if (gameSession.getRequest() != null) {
                        map.put("type", high_ ? 1 : 0);
                    }
                    if (fpsSwitch != null) {
                        if (fpsSwitch.checked != high_) {
                            fpsSwitch.setChecked(high_);
                        }
                    }
                    if (fpsSwitchImage != null) {
                        if (fpsSwitchImage.isOn != high_) {
                            fpsSwitchImage.setIsOn(high_);
                        }
                    }
                    ReporterHolder.getReporter().reportUserWithExtra("frame_rate", map);
                }
            };
            SimpleHttp.JsonRequest.send(setFpsRequest);
        }

        /**
         * Shows the row only when show is true and isHmyGame, isHszGame and isAliGame are all
         * false for the current request; otherwise it uses GONE.
         */
        public final void updateFpsVisibility(boolean show) {
            if (fpsRow == null || gameSession.getRequest() == null) {
                return;
            }
            fpsRow.setVisibility((show && !gameSession.getRequest().isHmyGame() && !gameSession.getRequest().isHszGame()
                    && !gameSession.getRequest().isAliGame()) ? View.VISIBLE : View.GONE);
        }

        /**
         * Creates and caches the shared preferences lazily when PrefsHelper has none yet. The tip
         * shows once: is_first_close_net_tips defaults to true, the first time the user turns
         * network display off it is written false and a 5000 ms tip is posted, and later turn-offs
         * find false and skip.
         */
        public final void checkNetTips(boolean showTips) {
            SharedPreferences prefs = PrefsHelper.prefs;
            if (prefs == null) {
                prefs = CGApp.getAppContext().getSharedPreferences("cg_mini_local", Context.MODE_PRIVATE);
                PrefsHelper.prefs = prefs;
            }
            if (prefs.getBoolean("is_first_close_net_tips", true) && !showTips) {
                PrefsHelper.instance.putBoolean("is_first_close_net_tips", false);
                NotifyCenter.instance.post(new TipsView.ShowTipsEvent(
                        CGApp.getAppContext().getString(R.string.gaming_net_stat_tips), 5000));
            }
        }

        /**
         * Handles the SwitchButton variant and passes tapFromUser through to the settings store.
         * onNetSwitchClick is the image-switch variant, which always counts as a user tap. Both
         * report only when turning on.
         */
        public void onNetSwitch(SwitchButton view, boolean showNetState, boolean tapFromUser) {
            if (showNetState) {
                ReporterHolder.getReporter().reportUserWithExtra("mini_run_net_state", null);
            }
            NotifyCenter.instance.post(new NotifyDialogView.NetStateEvent(showNetState));
            gameSession.getSettings().setShowNetwork(gameSession, showNetState, tapFromUser);
            checkNetTips(showNetState);
        }

        public void onNetSwitchClick(View view, boolean presetOn, boolean isOn) {
            if (isOn) {
                ReporterHolder.getReporter().reportUserWithExtra("mini_run_net_state", null);
            }
            NotifyCenter.instance.post(new NotifyDialogView.NetStateEvent(isOn));
            gameSession.getSettings().setShowNetwork(gameSession, isOn, true);
            checkNetTips(isOn);
        }

        /**
         * Sends an FPS request only for user clicks; calls with isUserClick false change nothing
         * on the server. The image variant below sends on every click.
         */
        public void onFpsSwitch(SwitchButton view, boolean high, boolean isUserClick) {
            if (isUserClick) {
                setHighFps(high);
            }
        }

        public void onFpsClick(View view, boolean wasOn, boolean isOn) {
            setHighFps(isOn);
        }

        /**
         * Runs after requestSettings answers the socket-connected handler. When settings.game is
         * null nothing changes and isSpecialGame stays null. For example, maxFps 30 sets
         * isSpecialGame true, hides the FPS row and sends a request for the 30 value.
         */
        public void onSettingsLoaded(boolean showFps, boolean highFps, CommonSettingResponse settings) {
            CommonSettingResponse.Game game = settings.game;
            if (game != null) {
                isSpecialGame = game.maxFps == 30;
                updateFpsVisibility(showFps && !isSpecialGame);
                setHighFps(highFps && !isSpecialGame);
            }
        }

        /**
         * Used by the delayed notice runnable, so a download that started or finished during the
         * delay suppresses the notice.
         */
        public void showDownloadNoticeIfIdle() {
            if (status == 1 || status == 3) {
                showDownloadNotice();
            }
        }

        /**
         * Image-switch twin of onFloatingBallSwitch. It hides or shows the ball through a bus
         * event, saves the choice and reports, and it does this for every click.
         */
        public void onFloatingBallClick(View view, boolean presetValue, boolean isOn) {
            NotifyCenter.instance.post(new BallView.HideEvent(isOn));
            ExtFunctionsKt.setMobileHideFloatingBall(container.getContext(), isOn);
            ReporterHolder.getReporter().reportUserWithExtra(isOn ? "floating_ball_hide" : "floating_ball_show", null);
        }

        /**
         * Dismiss callback for the full-speed dialog, returning Unit because it is passed as a
         * Kotlin function. It turns off the handler's full-speed mode, clears the flag and the
         * saved has_enter_full_speed_download_mode preference. It then switches the stream back to
         * qualityView.getLastQuality(), undoing the switchQuality call made in
         * showFullSpeedDialog.
         */
        public Unit onFullSpeedDismiss() {
            if (downloader instanceof MiniDownloadManager.MiniDownloadHandler) {
                ((MiniDownloadManager.MiniDownloadHandler) downloader).setFullSpeedDownload(false);
            }
            fullSpeedRunning = false;
            ReporterHolder.getReporter().reportUserAction("mini_full_speed_download_stop");
            PrefsHelper.instance.putBoolean("has_enter_full_speed_download_mode", false);

            String lastQuality = qualityView.getLastQuality();
            if (gameSession != null && lastQuality != null) {
                gameSession.switchQuality(lastQuality, null);
            }
            return Unit.INSTANCE;
        }

        /**
         * Asks about mobile data only when on a cellular network and the download is not started
         * (1), paused (3), or failed (5) with an errorCode other than 4. For example, status 3 on
         * cellular prompts first, while status 2 or any status on Wi-Fi opens the dialog directly.
         * on(FullSpeedDownloadEvent) repeats the same rule.
         */
        public void onFullSpeedClick(View view) {
            // launch full speed download
            ReporterHolder.getReporter().reportUserAction("mini_full_speed_download_btn_1");
            if (status != 1 && status != 3 && (status != 5 || errorCode == 4) || !NetworkMonitor.instance.isMobile()) {
                showFullSpeedDialog();
            } else {
                showMobileDataDialog(this::showFullSpeedDialog);
            }
        }

        /**
         * Returns early without qualityView, a host activity, or valid download data. The order
         * matters: the quality switch comes before the dialog so that onFullSpeedDismiss can
         * restore it, and the menu is hidden first. The dialog receives the current status, bar
         * progress, remainingBytes and this same downloader, so it continues the existing
         * download.
         */
        public final void showFullSpeedDialog() {
            if (qualityView == null) {
                return;
            }
            Activity activity = ExtFunctionsKt.getActivityFromContext(container.getContext());
            if (activity == null || downloadData == null || !downloadData.isValid()) {
                return;
            }

            if (gameSession != null) {
                gameSession.switchQuality("", null);
            }
            setMenuVisibility(View.GONE);
            ReporterHolder.getReporter().reportUserAction("mini_full_speed_download_start");
            fullSpeedDialog = new FullSpeedDownloadDialog(activity, status, progressBar.getProgress(), remainingBytes, downloader, downloadData, this::onFullSpeedDismiss);
            fullSpeedDialog.show();
            fullSpeedRunning = true;
        }

        public void onFloatingBallSwitch(SwitchButton view, boolean hide, boolean isUserClick) {
            if (isUserClick) {
                NotifyCenter.instance.post(new BallView.HideEvent(hide));
                ExtFunctionsKt.setMobileHideFloatingBall(container.getContext(), hide);
                ReporterHolder.getReporter().reportUserWithExtra(hide ? "floating_ball_hide" : "floating_ball_show", null);
            }
        }

        /**
         * Maps the status to the button action. 1 starts as a user start and 3 resumes, each
         * behind a mobile-data prompt on cellular. 2 pauses. 4 installs the APK and hides the
         * menu. 5 restarts with start()'s first flag set when errorCode is 4, and otherwise
         * resumes behind the same prompt. 6 launches the installed game. Status 0 does nothing.
         */
        public void onDownloadClick(View view) {
            if (status == 1) {
                if (NetworkMonitor.instance.isMobile()) {
                    showMobileDataDialog(() -> startDownload(true));
                } else {
                    startDownload(true);
                }
            } else if (status == 3) {
                if (NetworkMonitor.instance.isMobile()) {
                    showMobileDataDialog(downloader::resume);
                } else {
                    downloader.resume();
                }
            } else if (status == 2) {
                downloader.pause();
            } else if (status == 4) {
                ReporterHolder.getReporter().reportUserWithExtra("mini_full_package_installed", null);
                NetworkUtils.installApk(container.getContext(), downloader.getApkFile(), ConfigManager.getGamePackage(), null);
                setMenuVisibility(View.GONE);
            } else if (status == 5) {
                if (errorCode == 4) {
                    downloader.start(container.getContext(), downloadData, true, false);
                } else if (NetworkMonitor.instance.isMobile()) {
                    showMobileDataDialog(downloader::resume);
                } else {
                    downloader.resume();
                }
            } else if (status == 6) {
                ReporterHolder.getReporter().reportUserWithExtra("mini_full_package_open", null);
                NetworkUtils.launchApp(container.getContext(), downloadController.downloader.getApkFile(),
                        ConfigManager.instance.getString("mini", "apk_package", null));
                setMenuVisibility(View.GONE);
            }
        }

        /**
         * Skipped when the host activity is missing or finishing. Writing tips_shown stops
         * on(UserInfoResponse) from scheduling the notice again. The OK action checks status at
         * click time, so it starts or resumes only if the download is still idle. The dialog is
         * not cancelable, so the user must pick a button.
         */
        public final void showDownloadNotice() {
            Activity activity = ExtFunctionsKt.getActivityFromView(container);
            if (activity == null || activity.isFinishing()) {
                return;
            }

            ReporterHolder.getReporter().reportUserWithExtra("mini_ingame_download_notice", null);
            ExtFunctionsKt.getMenuDownloadPrefs().edit().putBoolean("tips_shown", true).apply();
            String message = activity.getString(R.string.gaming_download_dialog_prompt);
            String positive = activity.getString(R.string.gaming_download_start_download_now);
            String negative = activity.getString(R.string.gaming_download_continue_play);

            View.OnClickListener okListener = view -> {
                if (status == 1) {
                    startDownload(false);
                } else if (status == 3) {
                    downloader.resume();
                }
                ExtFunctionsKt.showToast(activity.getString(R.string.gaming_download_has_start_download));
                ReporterHolder.getReporter().reportUserWithExtra("mini_ingame_download_notice_1", null);
            };

            View.OnClickListener cancelListener = view -> ReporterHolder.getReporter().reportUserWithExtra("mini_ingame_download_notice_2", null);

            CustomDialog dialog = new CustomDialog(activity);
            dialog.message = message;
            dialog.positiveText = positive;
            dialog.positiveListener = okListener;
            dialog.negativeText = negative;
            dialog.negativeListener = cancelListener;
            dialog.create();
            dialog.cancelable = false;
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        /**
         * errorCode is stored before updateDownloadStatus(5) so the click and network handlers see
         * the matching code. Code 3 also shows a no-space error toast.
         */
        @Override
        public void onFail(int code, String msg) {
            AppLog.e("MobileMenuHandler", "onDownloadError, code: " + code + ", msg: " + msg);
            errorCode = code;
            updateDownloadStatus((byte) 5, true);
            if (status == 5 && errorCode == 3) {
                ExtFunctionsKt.showErrorToast(CGApp.getAppResources().getString(R.string.gaming_download_no_space));
            }
        }

        /**
         * The downloader callbacks map to fixed status codes: complete 4, start and resume 2,
         * pause 3, installed 6.
         */
        @Override
        public void onComplete() {
            updateDownloadStatus((byte) 4, true);
        }

        @Override
        public void onResume() {
            updateDownloadStatus((byte) 2, true);
        }

        @Override
        public void onInstalled() {
            updateDownloadStatus((byte) 6, true);
        }

        @Override
        public void onStart(MiniDownloadData data) {
            updateDownloadStatus((byte) 2, true);
        }

        @Override
        public void onNetworkDisconnected() {
            AppLog.i("MobileMenuHandler", "network disconnected");
        }

        @Override
        public void onNetworkConnected() {
            AppLog.i("MobileMenuHandler", "network connected");
        }

        /**
         * On cellular it pauses a running or not-yet-started download unless manual_download is
         * set or full speed is active. When cellularIncrease is on, it also resets the reminder
         * timer to zero and starts it with 1000L and remindTime. On Wi-Fi it resumes a paused
         * download, or one failed with code 6 or 2, under the same exceptions, and it adds the
         * timer's elapsed count to accumulated before removing its tick callback. Any other
         * network type changes nothing.
         */
        @Override
        public void onNetworkTypeChanged() {
            boolean manual = ConfigManager.instance.getBoolean("mini", "manual_download", false);
            if (NetworkMonitor.instance.isMobile()) {
                if ((status == 2 || status == 1) && !manual && !fullSpeedRunning) {
                    downloader.pause();
                }
                if (cellularIncrease) {
                    TickTimer timer = reminderTimer;
                    timer.initialElapsed = 0;
                    timer.elapsed = 0;
                    timer.start(1000L, remindTime);
                }
            } else if (NetworkMonitor.instance.isWifi()) {
                boolean canResume = status == 3 || (status == 5 && (errorCode == 6 || errorCode == 2));
                if (canResume && !manual && !fullSpeedRunning) {
                    downloader.resume();
                }
                if (cellularIncrease) {
                    TickTimer timer = reminderTimer;
                    accumulated += timer.elapsed;
                    timer.elapsed = timer.initialElapsed;
                    timer.handler.removeCallbacks(timer.tickRunnable);
                }
            }
        }

        @Override
        public void onPause(long totalLength, long remainingLength) {
            updateDownloadStatus((byte) 3, true);
        }

        /**
         * Runs once the downloader knows its size. The status is first set to 1 and then possibly
         * moved to 4 when the file is already complete. On Wi-Fi without manual mode the download
         * starts on its own. Otherwise the saved progress is shown.
         */
        @Override
        public void onReady() {
            totalSize = ((MiniDownloadManager.MiniDownloadHandler) downloader).totalSize;
            updateDownloadStatus((byte) 1, true);
            remainingBytes = totalSize;
            boolean manual = ConfigManager.instance.getBoolean("mini", "manual_download", false);
            if (downloader.isDownloadComplete()) {
                updateDownloadStatus((byte) 4, true);
            } else if (!manual && NetworkMonitor.instance.isWifi()) {
                ConfigManager.instance.putBoolean("mini_store", "is_download_complete", false);
                downloader.start(container.getContext(), downloadData, false, false);
            } else {
                long progress;
                // Saved progress comes from the patch_progress preference only when both
                // patchEnabled and PatchSwitch.isActive() hold; otherwise it comes from the
                // downloader.
                if (patchEnabled && PatchSwitch.isActive()) {
                    progress = PrefsHelper.instance.getLong(CGApp.getAppContext(), "patch_progress");
                    AppLog.i("PatchUtil", "getPatchProgress, " + progress);
                } else {
                    progress = downloader.getProgress();
                }

                boolean userStarted = ExtFunctionsKt.getMenuDownloadPrefs().getBoolean("user_started", false);
                // Before the first user start, the bar and text hidden here override the
                // visibility that updateDownloadStatus(1) just set, and the button shows a
                // download label with no icon.
                if (!userStarted) {
                    progressBar.setVisibility(View.GONE);
                    progressText.setVisibility(View.GONE);
                    if (ConfigManager.instance.isFullSpeedEnabled()) {
                        actionButton.setText(R.string.gaming_download_full_speed_go_download_game);
                        actionButton.setIcon(null);
                    } else {
                        actionButton.setText(R.string.gaming_download_go_download_game);
                        actionButton.setIcon(null);
                    }
                } else {
                    // The percent is saved bytes over remainingBytes, which at this point still
                    // equals totalSize. For example, 300 MB saved of 1200 MB gives 25, so the
                    // label ends in 25 and the bar is set to 25. A zero size is replaced by 1 to
                    // avoid dividing by zero. The label value is not clamped, but the bar value is
                    // kept within 0..100.
                    String resumeProgressText = CGApp.getAppResources().getString(R.string.gaming_download_pause_text) +
                            (int) ((progress / (double) (1024 * 1024)) / ((remainingBytes <= 0 ? 1 : remainingBytes) / (double) (1024 * 1024)) * 100) + "";
                    int progressInt = (int) Math.max(0, Math.min(100, progress * 100 / (remainingBytes <= 0 ? 1 : remainingBytes)));
                    progressText.setText(resumeProgressText);
                    progressBar.setProgress(progressInt);
                }
                this.progress = (int) ((progress / (double) (1024 * 1024)) / ((remainingBytes <= 0 ? 1 : remainingBytes) / (double) (1024 * 1024)) * 100);
                // Only after the percentages are computed is remainingBytes reduced to what is
                // left, giving 900 MB in the example above.
                remainingBytes -= progress;
                ConfigManager.instance.putBoolean("mini_store", "is_download_complete", false);
            }
        }

        /**
         * Also copies the byte count into the RTC stats values. A positive totalLength replaces
         * totalSize, and if none has ever been known a 2 GB fallback keeps the division valid. For
         * example, 512 MB of 2048 MB gives a bar of 25, progress 25 and 1536 MB remaining. The
         * status is set to 2 without logging on each tick.
         */
        @Override
        public void onProgress(long downloadedBytes, long totalLength) {
            if (rtcReporter != null) {
                ((RtcStatsReporter) rtcReporter).rtcValues.put(IRtcReporter.RtcProp.download_progress, downloadedBytes);
            }
            if (totalLength > 0) {
                totalSize = totalLength;
            }
            if (totalSize <= 0) {
                totalSize = 2L * 1024 * 1024 * 1024; //2GB
            }
            int absP = (int) Math.max(0, Math.min(100, downloadedBytes * 100 / totalSize));
            progress = (int) ((downloadedBytes / (double) (1024 * 1024)) / (totalSize / (double) (1024 * 1024)) * 100);
            remainingBytes = totalSize - downloadedBytes;
            String progressTextRight = CGApp.getAppResources().getString(R.string.gaming_download_progress_text) + Math.min(progress, 99) + "%";
            updateDownloadStatus((byte) 2, false);
            progressBar.setProgress(absP);
            progressText.setText(progressTextRight);
            hasProgress = true;
        }

        /**
         * Central renderer for the download status. It stores the status, relabels the view,
         * updates both red dots and sets the button text and icon per status. Status 4 also
         * reports completion and then either asks with an install dialog (when no progress was
         * seen) or installs at once and hides the menu. Every call with 4 repeats these steps. The
         * bar and text are hidden for 4 and 6.
         */
        public final void updateDownloadStatus(byte status, boolean forceUpdate) {
            if (forceUpdate) {
                AppLog.i("MobileMenuHandler", "updateDownloadStatus " + status);
            }
            this.status = status;

            downloadText.setText(CGApp.getAppResources().getString(status == 4 || status == 6
                    ? R.string.gaming_download_already_downloaded : R.string.gaming_download_go_download_game));
            actionButton.setVisibility(View.VISIBLE);

            // The dot shows only when download_red_dot_enable is on and the download is neither
            // running (2) nor installed (6). For example, with the flag on, status 3 shows the dot
            // and status 2 hides it. The same decision drives the floating ball's dot.
            boolean hide = !(ConfigManager.instance.getBoolean("mini", "download_red_dot_enable", false)
                    && status != 2 && status != 6);
            floatingHandler.showRedDot(!hide);
            redDot.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);

            if (status == 3) {
                if (ConfigManager.instance.isFullSpeedEnabled()) {
                    actionButton.setText(R.string.gaming_download_full_speed_continue);
                    actionButton.setIcon(null);
                } else {
                    actionButton.setText(R.string.gaming_download_continue);
                    actionButton.setIcon(R.drawable.gaming_ic_icon_cp_download);
                }
                String progressTextRight = CGApp.getAppResources().getString(R.string.gaming_download_pause_text) + Math.min(progress, 99) + "%";
                progressText.setText(progressTextRight);
            } else if (status == 2) {
                actionButton.setText(R.string.gaming_download_pause);
                actionButton.setIcon(R.drawable.gaming_ic_icon_cp_pause);
            } else if (status == 5) {
                actionButton.setText(R.string.common_retry);
                actionButton.setIcon(null);
                progressText.setText(R.string.gaming_download_error_pls_download_again);
            } else if (status == 4) {
                ReporterHolder.getReporter().reportUserWithExtra("mini_full_package_completed", null);
                actionButton.setText(R.string.common_upgrade_click_install);
                actionButton.setIcon(null);
                Activity activity = ExtFunctionsKt.getActivityFromView(container);
                if (!hasProgress) {
                    if (activity != null) {
                        String message = activity.getString(R.string.gaming_download_done_prompt);
                        String positive = activity.getString(R.string.gaming_download_install_now);
                        String negative = activity.getString(R.string.gaming_download_continue_play);

                        View.OnClickListener okListener = view -> {
                            ReporterHolder.getReporter().reportUserWithExtra("mini_full_package_installed", null);
                            NetworkUtils.installApk(container.getContext(), downloader.getApkFile(), ConfigManager.getGamePackage(), null);
                            setMenuVisibility(View.GONE);
                            ReporterHolder.getReporter().reportUserWithExtra("mini_full_package_compeleted_notice_1", null);
                        };

                        View.OnClickListener cancelListener = view -> ReporterHolder.getReporter().reportUserWithExtra("mini_full_package_compeleted_notice_2", null);

                        CustomDialog dialog = new CustomDialog(activity);
                        dialog.message = message;
                        dialog.positiveText = positive;
                        dialog.positiveListener = okListener;
                        dialog.negativeText = negative;
                        dialog.negativeListener = cancelListener;
                        dialog.create();
                        dialog.show();
                        ReporterHolder.getReporter().reportUserWithExtra("mini_full_package_compeleted_notice", null);
                    }
                } else {
                    NetworkUtils.installApk(container.getContext(), downloader.getApkFile(), ConfigManager.getGamePackage(), null);
                    ReporterHolder.getReporter().reportUserWithExtra("mini_full_package_installed", null);
                    setMenuVisibility(View.GONE);
                }
            } else if (status == 6) {
                actionButton.setText(R.string.general_download_launch);
                actionButton.setIcon(null);
            }

            progressBar.setVisibility(status == 4 || status == 6 ? View.GONE : View.VISIBLE);
            progressText.setVisibility(status == 4 || status == 6 ? View.GONE : View.VISIBLE);
            // The hint is visible only when full speed is enabled and the package is not yet
            // downloaded or installed.
            if (hintText != null) {
                hintText.setVisibility(!ConfigManager.instance.isFullSpeedEnabled() || status == 4 || status == 6
                        ? View.GONE : View.VISIBLE);
            }
        }

        /**
         * Does nothing without a host activity. A non-positive remainingBytes is replaced by
         * totalSize in the field itself before the size is quoted. The size is in GiB with up to
         * two decimals, so 1610612736 bytes reads 1.5. The color span covers exactly the trailing
         * size, starting at the message length minus its length. Cancel has no listener, so the
         * callback runs only on OK.
         */
        public final void showMobileDataDialog(Action callback) {
            Activity activity = ExtFunctionsKt.getActivityFromView(container);
            if (activity == null) {
                return;
            }
            DecimalFormat format = new DecimalFormat("#.##");
            if (remainingBytes <= 0) {
                remainingBytes = totalSize;
            }
            String sizeGb = format.format(remainingBytes / (1024. * 1024 * 1024)) + "";
            String message = activity.getString(R.string.gaming_download_by_mobile_data_prompt) + sizeGb;

            CharSequence coloredMessage = ExtFunctionsKt.createColoredSpan(message, message.length() - sizeGb.length(), sizeGb.length(),
                    CGApp.getAppResources().getColor(R.color.common_dialog_foreground_color));
            String positive = CGApp.getAppResources().getString(R.string.common_ok);
            String negative = CGApp.getAppResources().getString(R.string.common_cancel);

            View.OnClickListener okAction = view -> callback.call();
            CustomDialog dialog = new CustomDialog(activity);
            dialog.message = coloredMessage;
            dialog.positiveText = positive;
            dialog.positiveListener = okAction;
            dialog.negativeText = negative;
            dialog.negativeListener = null;
            dialog.create();
            dialog.show();
        }

        // 根据当前下载状态展示退出确认对话框
        public void showExitDialog() {
            // The default is a plain quit confirmation. Unless manual_download is on, the download
            // status replaces it: 1 to 3 warn that quitting may stop the download, 4 offers
            // install, and 6 offers to open the local game.
            String message = CGApp.getAppResources().getString(R.string.gaming_quit_title_dc);
            String positive = CGApp.getAppResources().getString(R.string.common_ok);
            String negative = CGApp.getAppResources().getString(R.string.common_cancel);

            View.OnClickListener okAction = view -> {
                ReporterHolder.getReporter().reportUserWithExtra("mini_menu_back_aboard", null);
                finishHost(MobileMenuHandler.this);
            };

            View.OnClickListener cancelAction = null;
            String hint = "";
            boolean notifyManualDownload = ConfigManager.instance.getBoolean("mini", "manual_download", false);
            if (!notifyManualDownload) {
                // In this branch the button roles are swapped. The positive button reads cancel
                // and only reports, while the negative one quits the host. The non-empty hint here
                // is what later selects the DialogHelper dialog with a title.
                if (status == 3 || status == 2 || status == 1) {
                    ReporterHolder.getReporter().reportUserWithExtra("mini_exit_confirm_download", null);

                    hint = CGApp.getAppResources().getString(R.string.gaming_download_game_is_downloading);
                    // The quoted percent is capped at 99, matching the progress label.
                    message = CGApp.getAppResources().getString(R.string.gaming_download_quit_may_stop_download_progress) + Math.min(progress, 99) + "%";
                    positive = CGApp.getAppResources().getString(R.string.common_cancel);
                    negative = CGApp.getAppResources().getString(R.string.gaming_quit);

                    okAction = view -> ReporterHolder.getReporter().reportUserWithExtra("mini_exit_confirm_download_1", null);
                    cancelAction = view -> {
                        finishHost(MobileMenuHandler.this);
                        ReporterHolder.getReporter().reportUserWithExtra("mini_exit_confirm_download_2", null);
                    };
                } else if (status == 4) {
                    ReporterHolder.getReporter().reportUserWithExtra("mini_exit_confirm_install", null);

                    message = CGApp.getAppResources().getString(R.string.gaming_download_install_prompt);
                    positive = CGApp.getAppResources().getString(R.string.gaming_download_install_now);
                    negative = CGApp.getAppResources().getString(R.string.common_quit_game);

                    okAction = view -> {
                        ReporterHolder.getReporter().reportUserWithExtra("mini_exit_confirm_install_1", null);
                        NetworkUtils.installApk(container.getContext(), downloader.getApkFile(), ConfigManager.getGamePackage(), null);
                        setMenuVisibility(View.GONE);
                    };

                    cancelAction = view -> {
                        ReporterHolder.getReporter().reportUserWithExtra("mini_exit_confirm_install_2", null);
                        finishHost(MobileMenuHandler.this);
                    };
                } else if (status == 6 && NetworkUtils.isAppInstalled(container.getContext(), ConfigManager.getGamePackage())) {
                    ReporterHolder.getReporter().reportUserWithExtra("mini_exit_confirm_open_local", null);

                    message = CGApp.getAppResources().getString(R.string.gaming_download_open_local_game_prompt);
                    positive = CGApp.getAppResources().getString(R.string.common_ok);
                    negative = CGApp.getAppResources().getString(R.string.common_cancel);

                    okAction = view -> {
                        ReporterHolder.getReporter().reportUserWithExtra("mini_exit_confirm_open_local_1", null);
                        NetworkUtils.launchApp(container.getContext(), downloader.getApkFile(),
                                ConfigManager.instance.getString("mini", "apk_package", ""));
                    };
                    cancelAction = view -> {
                        ReporterHolder.getReporter().reportUserWithExtra("mini_exit_confirm_open_local_2", null);
                        finishHost(MobileMenuHandler.this);
                    };
                }
            }

            // Nothing is shown if the container has no activity. An empty hint means one of the
            // non-downloading cases, which use the plain CustomDialog.
            Activity activity = ExtFunctionsKt.getActivityFromView(container);
            if (activity != null) {
                if (hint.isEmpty()) {
                    CustomDialog dialog = new CustomDialog(activity);
                    dialog.message = message;
                    dialog.positiveText = positive;
                    dialog.positiveListener = okAction;
                    dialog.negativeText = negative;
                    dialog.negativeListener = cancelAction;
                    dialog.create();
                    dialog.show();
                } else {
                    DialogHelper.instance.createDialog(activity, hint, message, positive, negative, okAction, cancelAction).show();
                }
            }
        }
    }

    /**
     * setMenuVisibility adds this panel as an RTC stats listener when the menu opens and removes
     * it when the menu closes. All its view fields are optional, and each use checks them.
     */
    public final class MenuInfoPanel implements RtcStatsReporter.StatsListener {
        @Nullable
        public TextView regionText, delayText;

        @Nullable
        public View expandView, expandedPanel, playingView;

        @Nullable
        public Button actionButton;

        @Nullable
        public View vipEntry, payEntry, timeView;

        @Nullable
        public TextView tagText, vipTextView, freeTimeLabel, timeLeftText, payTimeText, payTimeLabel, titleText;

        @Nullable
        public View moreView;

        public boolean expanded = false;

        @Override
        public final void onStats(RtcStatsReporter.StatsSource src) {
            boolean isActive = regionText != null && delayText != null && ViewCompat.isAttachedToWindow(regionText) && ViewCompat.isAttachedToWindow(delayText);
            boolean isVisible = false;
            if (isActive) {
                isVisible = (menuView == null ? View.GONE : menuView.getVisibility()) == View.VISIBLE && ViewCompat.isAttachedToWindow(container);
            }
            if (!isVisible) {
                return;
            }

            // 始终显示当前游戏区域
            RuntimeRequest request = gameSession.getRequest();
            RtcStatsReporter.StatsSample snapshot = (RtcStatsReporter.StatsSample) src;
            TextView region = regionText;
            if (region != null && ViewCompat.isAttachedToWindow(region)) {
                region.setText(request != null && !TextUtils.isEmpty(request.regionName)
                        ? "" + request.regionName + " " : "");
            }
            TextView delayView = delayText;
            if (delayView != null && ViewCompat.isAttachedToWindow(delayView)) {
                // An unparsed stats sample blanks the delay. A parsed one shows the plain rtt
                // value. Missing thresholds on the sample are filled from
                // RtcStatsReporter.THRESHOLDS, which changes the sample object.
                NetStats stats = snapshot.stats;
                if (stats.parsed) {
                    long delay = stats.rtt;
                    String text = "" + delay + "";
                    int length = text.length();
                    SpannableStringBuilder builder = new SpannableStringBuilder(text);
                    if (snapshot.thresholds == null) {
                        snapshot.thresholds = RtcStatsReporter.THRESHOLDS;
                    }
                    // Coloring starts at delayThreshold. The color level passed is 2 when the
                    // delay also reaches lossThreshold, and 1 otherwise. For example, with
                    // thresholds of 100 and 200, an rtt of 150 gets level 1, 250 gets level 2, and
                    // 80 stays uncolored.
                    if (delay >= snapshot.thresholds.delayThreshold) {
                        builder.setSpan(new ForegroundColorSpan(snapshot.getNetColor("delay", delay >= snapshot.thresholds.lossThreshold ? 2 : 1)), 0, length,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    delayView.setText(builder, TextView.BufferType.SPANNABLE);
                } else {
                    delayView.setText("");
                }
            }
        }

        /**
         * Hides the menu before the exit dialog opens, so the dialog is not stacked over the
         * sliding panel.
         */
        public void onCloseClick(View view) {
            setMenuVisibility(View.GONE);
            downloadController.showExitDialog();
        }

        /**
         * The lambda passed to showGetTimeDialog posts a UserInfoRequest whose reply goes to the
         * outer on(UserInfoResponse), which refreshes the time labels. Without a host activity
         * nothing happens beyond the report.
         */
        public void onGetTimeClick(View view) {
            ReporterHolder.getReporter().reportUserWithExtra("mini_menu_get_time", null);
            Activity activity = ExtFunctionsKt.getActivityFromView(container);
            if (activity == null) return;
            ServiceRegistry.get(IPayService.class).showGetTimeDialog(activity, null, () -> {
                NotifyCenter.instance.post(new MenuRequests.UserInfoRequest(MobileMenuHandler.this::on));
            }, null);
        }

        public static void openFaq(View view, View source) {
            FaqActivity.start(view.getContext());
        }

        public void onMoreClick(View view) {
            setExpanded(true);
        }

        /**
         * Needs both the toggle view and the panel. The toggle's selected state also makes its
         * text bold when it is a TextView, and the panel's visibility follows isExpand.
         */
        public void setExpanded(boolean isExpand) {
            if (expandView == null || expandedPanel == null) {
                return;
            }
            expandView.setSelected(isExpand);
            if (expandView instanceof TextView) {
                ((TextView) expandView).setTypeface(expandView.isSelected() ? Typeface.defaultFromStyle(Typeface.BOLD) : Typeface.defaultFromStyle(Typeface.NORMAL));
            }
            expandedPanel.setVisibility(isExpand ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Raises an existing popup web view above the menu and other overlays; without one it does
     * nothing.
     */
    @InitHandler("on_load_html")
    public void on(LoadHtmlEvent event) {
        if (webView != null) {
            webView.bringToFront();
        }
    }

    /**
     * A back press opens the status-aware exit dialog instead of leaving directly.
     */
    @InitHandler("on_back_press")
    public void on(BackPressEvent event) {
        downloadController.showExitDialog();
    }

    /**
     * Re-syncs the quality selector with the runtime request's current quality after a resolution
     * change.
     */
    @InitHandler("mobile_resolution")
    public final void on(ResolutionEvent event) {
        if (qualityView != null) {
            qualityView.setQuality(gameSession.getRequest().quality);
        }
    }

    /**
     * An external install event is treated like the downloader's own installed callback, moving
     * the status to 6.
     */
    @InitHandler("va_install")
    public void on(VaInstallEvent event) {
        downloadController.onInstalled();
    }

    /**
     * Query parameter names appended to popup URLs in on(ResponsePlayingPopupTime).
     */
    private static final String UID = "uid";
    private static final String PLAT = "platform";
    private static final String TIMEMILL = "";

    /**
     * Showing reports the menu open, slides the menu in and registers the stats listener. Hiding
     * unregisters it, notifies the runtime, keeps the info panel expanded for cloud-mobile
     * requests, and redraws the ball through updateBallLayout(false). The hide branch runs only
     * when gameSession is non-null.
     */
    public final void setMenuVisibility(int visibility) {
        if (menuView != null) {
            menuView.setVisibility(visibility);
        }

        if (visibility == View.VISIBLE) {
            ReporterHolder.getReporter().reportUserWithExtra("mini_menu", null);

            // Animates the left margin from minus the container width to 0 over 500 ms at a
            // constant speed. For example, with a width of 1080 an animated value of 540 puts
            // leftMargin at -540, half way in.
            ValueAnimator animator = ValueAnimator.ofFloat(0, container.getWidth());
            animator.setDuration(500);
            animator.setInterpolator(new LinearInterpolator());
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animation.removeAllListeners();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            //刷新ui
            animator.addUpdateListener(animation -> {
                Object animatedValue = animation.getAnimatedValue();
                if (animatedValue instanceof Float) {
                    int animatedX = ((Float) animatedValue).intValue();
                    // Frames are skipped when menuView is missing or detached, so the animation
                    // can end after the view is gone without touching its layout params.
                    if (menuView != null && ViewCompat.isAttachedToWindow(menuView)) {
                        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) menuView.getLayoutParams();
                        p.topMargin = 0;
                        p.leftMargin = (animatedX) - container.getWidth();
                        menuView.setLayoutParams(p);
                    }
                }
            });
            animator.start();
        }
        if (visibility == View.VISIBLE) {
            if (rtcReporter != null) {
                ((RtcStatsReporter) rtcReporter).addListener(infoPanel);
            }
        } else if (gameSession != null) {
            if (rtcReporter != null) {
                ((RtcStatsReporter) rtcReporter).removeListener(infoPanel);
            }
            gameSession.onMenuClosed();
            if (gameSession.getRequest() != null && gameSession.getRequest().isCloudMobile()) {
                infoPanel.setExpanded(true);
            }
        }

        if (visibility != View.VISIBLE) {
            updateBallLayout(false);
        }
    }

    public void onHideClick(View view) {
        setMenuVisibility(View.GONE);
    }

    /**
     * The ball is shown in every call. The red dot is recomputed only when hadMenu is true, lit
     * when the game package is not installed. setMenuVisibility passes false, so that path leaves
     * the dot alone.
     */
    public final void updateBallLayout(boolean hadMenu) {
        floatingHandler.show(container);
        if (hadMenu) {
            floatingHandler.showRedDot(!NetworkUtils.isAppInstalled(container.getContext(), ConfigManager.getGamePackage()));
        }
    }

    /**
     * Turning the ball on shows it only while the menu is closed, matching the ball tap handler,
     * which hides the ball while the menu is open. Turning it off hides it in either case.
     */
    public final void updateFloatingBall(boolean isOn) {
        boolean hadMenu = menuView != null && menuView.getVisibility() == View.VISIBLE;
        if (isOn) {
            if (!hadMenu) {
                floatingHandler.show(container);
            }
        } else {
            floatingHandler.hide();
        }
    }

    // 更新重要信息
    public final void applySettings(@NonNull CommonSettingResponse settings) {
        // Syncs both network-display switches to the saved setting, but posts the net-state event
        // only when it is on.
        if (downloadController.netSwitch != null) {
            downloadController.netSwitch.setChecked(settings.showNetwork);
        }
        if (downloadController.netSwitchImage != null) {
            downloadController.netSwitchImage.setIsOn(settings.showNetwork);
        }
        if (settings.showNetwork) {
            NotifyCenter.instance.post(new NotifyDialogView.NetStateEvent(true));
        }

        // Key transparency is converted to an alpha for the input overlay, and mouse sensitivity
        // is written to the global MouseConfig.
        NotifyCenter.instance.post(new InputView.KeyAlphaEvent(CommonSettingResponse.progress2Alpha(settings.keyTransparency)));
        MouseConfig.sensitivity = settings.getMouseSensitivity();

        // Fills isSpecialGame early, so a later socket connection can skip its own settings
        // request.
        if (settings.game != null) {
            downloadController.isSpecialGame = settings.game.maxFps == 30;
        }

        // 处理在小窗需要下载的视频
        String json = ConfigManager.instance.getString("mini_store", "lite_video_unfinished", "");
        // Resumes a video download saved as JSON under lite_video_unfinished. The data is used
        // only when non-null and isValid(), is marked to save to the gallery without a tip, and is
        // handed on only when the runtime has both a downloader and a request.
        VideoData data = JsonUtils.fromJson(json, VideoData.class);
        if (data != null && data.isValid()) {
            data.saveGallery = true;
            data.isTip = false;
            AppLog.i("MobileMenuHandler", "liteVideo: " + data);
            if (gameSession.getDownloader() != null && gameSession.getRequest() != null) {
                ((AbstractDownloader) gameSession.getDownloader()).download(container.getContext(), data);
            }
        }
    }

    /**
     * Carries the stream socket's connection state to on(SocketConnectedEvent), which sets FPS
     * visibility and rate from it.
     */
    public static final class SocketConnectedEvent {
        public final boolean connected;

        public SocketConnectedEvent(boolean connected) {
            this.connected = connected;
        }
    }

    /**
     * BackPressEvent, LoadHtmlEvent and ResolutionEvent carry no data; each only selects its
     * matching on() overload.
     */
    public static final class BackPressEvent {
    }

    public static final class LoadHtmlEvent {
    }

    public static final class ResolutionEvent {
    }

    /**
     * A disconnect hides the FPS row and sends the 30-fps value. On connect, the very first
     * connection, found through first_set_fps defaulting to true and being cleared at once,
     * chooses high FPS. Later connections read the stored high_fps preference, default false. When
     * isSpecialGame is still null, settings are fetched first. For example, a first connection for
     * a game capped at 30 ends in onSettingsLoaded with the row hidden and high FPS off.
     */
    @InitHandler("on_socket_connected")
    public void on(SocketConnectedEvent event) {
        DownloadController controller = downloadController;
        boolean connected = event.connected;
        boolean highFps;
        boolean showFps;
        if (!connected) {
            highFps = false;
            showFps = false;
        } else {
            SharedPreferences prefs = ReporterHolder.getContext().getSharedPreferences("gaming_common", Context.MODE_PRIVATE);
            boolean firstSetFps = prefs.getBoolean("first_set_fps", true);
            prefs.edit().putBoolean("first_set_fps", false).apply();
            if (firstSetFps) {
                highFps = true;
            } else {
                Context context = container.getContext();
                if (context == null) {
                    highFps = false;
                } else {
                    highFps = context.getSharedPreferences("mobile_gaming_keyboard_shortcut", Context.MODE_PRIVATE)
                            .getBoolean("high_fps", false);
                }
            }
            showFps = true;
        }
        Boolean isSpecialGame = controller.isSpecialGame;
        if (isSpecialGame != null) {
            controller.updateFpsVisibility(showFps && !isSpecialGame);
            controller.setHighFps(highFps && !controller.isSpecialGame);
        } else {
            gameSession.getSettings().requestSettings(gameSession, settings -> controller.onSettingsLoaded(showFps, highFps, settings));
        }
    }

    /**
     * Ignores invalid pushes. The web view is created and added to the container once, on first
     * use. The URL gets the user id, platform "2" and the current time in milliseconds, and the
     * view is raised above the menu. Any exception while building or loading the URL is logged
     * instead of thrown.
     */
    @InitHandler("on_push_message")
    public void on(ResponsePlayingPopupTime event) {
        if (event.isInValidData()) {
            return;
        }
        if (webView == null) {
            webView = new NWebView(container.getContext(), null);
            webView.get().initSettings();
            container.addView(webView);
        }
        try {
            Uri.Builder builder = Uri.parse(event.url).buildUpon();
            builder.appendQueryParameter(UID, ServiceRegistry.get(IAccountService.class).getUserId());
            builder.appendQueryParameter(PLAT, "2");
            builder.appendQueryParameter(TIMEMILL, String.valueOf(System.currentTimeMillis()));
            webView.get().loadUrl(builder.toString());
            webView.bringToFront();
        } catch (Exception e) {
            AppLog.exception(e);
        }
    }

    /**
     * Opening marks the status 6 when the game package is already installed, then shows the menu
     * and requests trial time and user info, whose replies come back to the matching on()
     * overloads. It then hides the ball and reports. A tap with showMenu false just hides the
     * menu.
     */
    @InitHandler("on_ball_tap")
    public final void on(BallView.TapEvent event) {
        if (event.showMenu) {
            DownloadController controller = downloadController;
            if (NetworkUtils.isAppInstalled(container.getContext(), ConfigManager.getGamePackage())) {
                Button button = controller.actionButton;
                if (button != null) {
                    button.setVisibility(View.GONE);
                }
                controller.updateDownloadStatus((byte) 6, true);
            }
            setMenuVisibility(View.VISIBLE);
            NotifyCenter.instance.post(new MenuRequests.TrialRemainRequest(this::on));
            NotifyCenter.instance.post(new MenuRequests.UserInfoRequest(this::on));
            floatingHandler.hide();
            ReporterHolder.getReporter().reportUserWithExtra("mini_run_ball", null);
        } else {
            setMenuVisibility(View.GONE);
        }
    }

    /**
     * Runs only when full speed is enabled and the is_download_complete flag is not set. The
     * mobile-data prompt rule is the same as in onFullSpeedClick.
     */
    @InitHandler("net poor full speed download")
    public void on(NetNoticeMessage.FullSpeedDownloadEvent event) {
        if (ConfigManager.instance.isFullSpeedEnabled() && !ConfigManager.instance.getBoolean("mini", "is_download_complete", false)) {
            DownloadController controller = downloadController;
            byte status = controller.status;
            if (status != 1 && status != 3 && (status != 5 || controller.errorCode == 4) || !NetworkMonitor.instance.isMobile()) {
                controller.showFullSpeedDialog();
            } else {
                controller.showMobileDataDialog(controller::showFullSpeedDialog);
            }
        }
    }

    @InitHandler("on_user_info")
    public final void on(UserInfoResponse event) {
        MenuInfoPanel panel = infoPanel;
        // The panel is filled only when all eight views and titleText exist, and the labels only
        // for a non-null event. The trial tag is hidden here; on(TrialGameRemainResp) shows it
        // again when trial time remains.
        if (panel.vipEntry != null && panel.vipTextView != null && panel.timeLeftText != null && panel.payEntry != null
                && panel.freeTimeLabel != null && panel.payTimeText != null && panel.payTimeLabel != null
                && panel.tagText != null) {
            TextView titleText = panel.titleText;
            if (titleText != null) {
                if (event != null) {
                    titleText.setText(MiniConfig.instance.getTitle());
                    panel.freeTimeLabel.setText(MiniConfig.instance.getFreeTimeLabel());
                    panel.payTimeLabel.setText(MiniConfig.instance.getPayTimeLabel());
                    panel.timeLeftText.setText(TimeFormatter.instance.format(event.free_time_left, R.array.time_count_format_array_eng));
                    ExtFunctionsKt.hideView(panel.tagText);
                    isVip = event.isVip();
                    if (isVip) {
                        panel.vipTextView.setText(event.getMenuVipShortInfoMobile());
                        ExtFunctionsKt.showView(panel.vipEntry);
                    } else {
                        ExtFunctionsKt.hideView(panel.vipEntry);
                    }
                    long payTime = event.m_pay_time;
                    if (payTime > 0L) {
                        String payTimeStr = TimeFormatter.instance.format(payTime, R.array.time_count_format_array_eng);
                        // Uses a smaller size for long content. For example, a label longer than 4
                        // characters with a formatted time longer than 6 gets 9sp, and any shorter
                        // pair gets 10sp.
                        float textSize = panel.payTimeLabel.length() > 4 && payTimeStr.length() > 6 ? 9.0F : 10.0F;
                        panel.payTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                        panel.payTimeText.setText(payTimeStr);
                        ExtFunctionsKt.showView(panel.payEntry);
                    } else {
                        ExtFunctionsKt.hideView(panel.payEntry);
                    }
                    // The playing game's code is copied onto the runtime's RTC reporter so later
                    // stats carry it.
                    UserInfoResponse.PlayingInfo playing = event.GamePlaying;
                    if (playing != null && !TextUtils.isEmpty(playing.gameCode)) {
                        ((RtcStatsReporter) gameSession.getRtcReporter()).gameCode = event.GamePlaying.gameCode;
                    }
                }
                if (gameSession.getRequest() != null && event != null) {
                    if (qualityView != null) {
                        qualityView.setQuality(gameSession.getRequest().quality);
                    }
                }
            }
        }

        DownloadController controller = downloadController;
        // Schedules the download notice only when download_office_switch is on, download_delay is
        // positive and the event reports a playing game. It skips this when the package is already
        // downloaded or installed, or when the notice was shown before.
        boolean officeSwitch = ConfigManager.instance.getBoolean("mini", "download_office_switch", false);
        int configDelay = ConfigManager.instance.getInt("mini", "download_delay", 0);
        if (officeSwitch && configDelay > 0 && event != null && event.GamePlaying != null) {
            byte status = controller.status;
            if (status != 4 && status != 6 && !ExtFunctionsKt.getMenuDownloadPrefs().getBoolean("tips_shown", false)) {
                UserInfoResponse.PlayingInfo playing = event.GamePlaying;
                // The code treats updateTime as an elapsedRealtime millisecond value. For example,
                // with a configured delay of 600, 120 played seconds and an update 30 seconds ago,
                // playingTime is 150 and the notice is posted 450 seconds later. If that time has
                // already passed, nothing is scheduled.
                long playingTime = (SystemClock.elapsedRealtime() - playing.updateTime) / 1000L + playing.playedSeconds;
                long delay = configDelay - playingTime;
                AppLog.i("MobileMenuHandler", "config delay:" + configDelay + " playingTime:" + playingTime + " delay:" + delay);
                if (delay > 0L) {
                    // Removing the pending runnable before reposting keeps a single scheduled
                    // notice across repeated user-info replies.
                    if (controller.downloadNoticeRunnable != null) {
                        CGApp.getMainHandler().removeCallbacks(controller.downloadNoticeRunnable);
                    }
                    if (controller.downloadNoticeRunnable == null) {
                        controller.downloadNoticeRunnable = () -> controller.showDownloadNoticeIfIdle();
                    }
                    CGApp.getMainHandler().postDelayed(controller.downloadNoticeRunnable, delay * 1000L);
                }
            }
        }
    }

    @InitHandler("on_trial_remain")
    public final void on(TrialGameRemainResp resp) {
        // The tag is shown only for a positive remaining trial time; otherwise it keeps the hidden
        // state set by on(UserInfoResponse).
        if (infoPanel.tagText != null && resp != null && resp.remain_time > 0) {
            infoPanel.tagText.setText(TimeFormatter.instance.format(resp.remain_time, R.array.time_count_format_array_eng));
            ExtFunctionsKt.showView(infoPanel.tagText);
        }
    }

    /**
     * These initializers run before the constructor body assigns container and gameSession.
     * Neither inner constructor reads them; the DownloadController constructor only reads
     * configuration.
     */
    public final MenuInfoPanel infoPanel = new MenuInfoPanel();
    public final DownloadController downloadController = new DownloadController();
    @Nullable
    public MobileMenuQualityView qualityView;

    @NonNull
    public final FrameLayout container;
    /**
     * Taken once from the runtime in the constructor, and cast to RtcStatsReporter wherever
     * listeners or values are touched.
     */
    @Nullable
    public final IRtcReporter rtcReporter;

    // 是否原票时常会员
    public boolean isVip = false;

    @NonNull
    public final BallView.FloatingHandler floatingHandler;

    /**
     * The runtime is looked up from the given context, while the views later use container's
     * context. The RTC reporter is fixed at construction.
     */
    public MobileMenuHandler(@NonNull FrameLayout container, @NonNull Context context) {
        this.container = container;
        this.floatingHandler = new BallView.FloatingHandler();
        gameSession = ExtFunctionsKt.getRuntime(context);
        rtcReporter = gameSession.getRtcReporter();
    }

    /**
     * Acts only when the container's context is an Activity. It asks the runtime for that context
     * to quit and passes the activity's finish method to that call.
     */
    public static void finishHost(MobileMenuHandler handler) {
        if (handler.container.getContext() instanceof Activity) {
            ExtFunctionsKt.getRuntime(handler.container.getContext()).quit(((Activity) handler.container.getContext())::finish);
        }
    }

    /**
     * Most handlers use this without a null check; only setMenuVisibility and the full-speed paths
     * check it.
     */
    public final GamingRuntime gameSession;

    @Nullable
    public View menuView;

    /**
     * Stays null until the first valid push message, and on(LoadHtmlEvent) checks it before use.
     */
    @Nullable
    public NWebView webView;
}
