/*
 * Builds the gaming screen in code as a FrameLayout stack: the runtime's input surface, a notify
 * dialog, tips, the launch view and, on top, the inflated menu, whose views and listeners bindMenu
 * hands to MobileMenuHandler. onCreate then wires the handler's DownloadController to its config
 * data, a repeating reminder toast, the downloader, the network monitor and a package-added
 * receiver, initialises the downloader and starts the runtime. onDestroy undoes each of those
 * registrations and cancels pending callbacks before destroying the downloader and quitting the
 * runtime.
 */
package app.mobile.menu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.client.game.core.service.api.base.RuntimeActivity;
import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.commonui.view.SwitchButton;
import com.netease.android.cloudgame.commonui.view.SwitchImageView;
import com.netease.android.cloudgame.gaming.Input.InputView;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.core.MobileGamingRuntime;
import com.netease.android.cloudgame.gaming.core.launcher.GameStartView;
import com.netease.android.cloudgame.gaming.view.notify.NotifyDialogView;

import app.cloud.game.client.config.ConfigManager;
import app.cloud.game.client.gaming.view.overlay.TipsView;
import app.cloud.game.client.network.NetworkMonitor;
import app.cloud.game.client.notify.NotifyCenter;
import app.cloud.game.client.service.plugin.api.VaInstallEvent;
import app.cloud.game.client.widget.TickTimer;
import app.minigame.download.MiniDownloadData;
import app.util.ext.ExtFunctionsKt;

/**
 * The launcher: the gaming screen of the game the app ships for. It starts the runtime, shows the
 * launch and then the floating ball, and holds the in-game menu (MobileMenuHandler) with the full
 * game's download.
 */
public class GamingActivity extends RuntimeActivity {
    public MobileGamingRuntime runtime;
    public MobileMenuHandler handler;

    /** Tells the menu when the full game gets installed. */
    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter's "package" scheme makes the data a package: uri, whose scheme-specific
            // part is the installed package name; only the configured game package posts the
            // event.
            if (ConfigManager.getGamePackage().equals(intent.getData().getSchemeSpecificPart())) {
                NotifyCenter.instance.post(new VaInstallEvent());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inherited host field and runtime are set to the same object.
        host = runtime = new MobileGamingRuntime();
        FrameLayout container = new FrameLayout(this);
        runtime.surface = new InputView(this, null);
        runtime.surface.setFocusable(true);
        container.addView(runtime.surface, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        container.addView(new NotifyDialogView(this, null));
        container.addView(new TipsView(this, null));
        // FrameLayout draws later children above earlier ones, so the launch view covers the
        // surface, dialog and tips.
        container.addView(new GameStartView(this, null), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(container);

        handler = new MobileMenuHandler(container, this);
        // Registered here and unregistered first thing in onDestroy.
        NotifyCenter.instance.register(handler);
        // Inflated without attaching so that addView below appends it as the last, topmost child,
        // above the launch view.
        View menu = getLayoutInflater().inflate(R.layout.gaming_mobile_menu, container, false);
        container.addView(menu);
        // Runs before the controller is wired and the downloader initialised, so the controller's
        // view fields are already set when that happens.
        bindMenu(menu);

        MobileMenuHandler.DownloadController download = handler.downloadController;
        download.downloadData = MiniDownloadData.fromConfig();
        // Each tick shows remindText; unless cellularSingle is set, it zeroes elapsed and starts
        // the timer again with 1000 and remindTime, so the toast keeps repeating. With
        // cellularSingle set, this tick does not restart it.
        download.reminderTimer = new TickTimer(() -> {
            ExtFunctionsKt.showToast(download.remindText);
            if (!download.cellularSingle) {
                download.reminderTimer.elapsed = 0;
                download.reminderTimer.start(1000L, download.remindTime);
            }
        });
        // Both listeners are added before init at 524, so the controller is already listening when
        // the downloader is set up; onDestroy removes them.
        download.downloader.addListener(download);
        NetworkMonitor.instance.addListener(download);
        // Receives package installs; unregistered in onDestroy.
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);
        download.downloader.init(this, download.downloadData);

        // Once the runtime reports started, the floating ball is laid out with false and the
        // settings request's result goes to handler.applySettings.
        runtime.start(this, () -> {
            handler.updateBallLayout(false);
            runtime.getSettings().requestSettings(runtime, handler::applySettings);
        });
    }

    /** Gives the menu's views to the handler's fields and each control to its handler method. */
    private void bindMenu(View menu) {
        MobileMenuHandler.MenuInfoPanel info = handler.infoPanel;
        MobileMenuHandler.DownloadController download = handler.downloadController;
        handler.menuView = menu;
        handler.qualityView = menu.findViewById(R.id.menu_quality);
        info.titleText = menu.findViewById(R.id.menu_title);
        info.tagText = menu.findViewById(R.id.menu_tag);
        info.regionText = menu.findViewById(R.id.menu_region);
        info.delayText = menu.findViewById(R.id.menu_delay);
        info.freeTimeLabel = menu.findViewById(R.id.menu_free_label);
        info.timeLeftText = menu.findViewById(R.id.menu_free_time);
        info.payEntry = menu.findViewById(R.id.menu_pay_entry);
        info.payTimeLabel = menu.findViewById(R.id.menu_pay_label);
        info.payTimeText = menu.findViewById(R.id.menu_pay_time);
        info.vipEntry = menu.findViewById(R.id.menu_vip_entry);
        info.vipTextView = menu.findViewById(R.id.menu_vip_text);
        // The same view serves as both expandView and moreView, and its click goes to onMoreClick.
        info.expandView = info.moreView = menu.findViewById(R.id.menu_more);
        info.expandedPanel = menu.findViewById(R.id.menu_expanded);
        download.downloadText = menu.findViewById(R.id.menu_download_text);
        download.progressBar = menu.findViewById(R.id.menu_progress);
        download.progressText = menu.findViewById(R.id.menu_progress_text);
        download.actionButton = menu.findViewById(R.id.menu_action);
        download.redDot = menu.findViewById(R.id.menu_red_dot);
        download.hintText = menu.findViewById(R.id.menu_hint);
        download.layoutRoot = menu.findViewById(R.id.menu_rows);
        download.netRow = menu.findViewById(R.id.menu_row_net);
        download.fpsRow = menu.findViewById(R.id.menu_row_fps);
        download.ballRow = menu.findViewById(R.id.menu_row_ball);
        download.netSwitch = menu.findViewById(R.id.menu_net_switch);
        download.netSwitchImage = menu.findViewById(R.id.menu_net_image);
        download.fpsSwitch = menu.findViewById(R.id.menu_fps_switch);
        download.fpsSwitchImage = menu.findViewById(R.id.menu_fps_image);

        menu.findViewById(R.id.menu_hide).setOnClickListener(handler::onHideClick);
        download.actionButton.setOnClickListener(download::onDownloadClick);
        menu.findViewById(R.id.menu_full_speed).setOnClickListener(download::onFullSpeedClick);
        download.netSwitch.listener = download::onNetSwitch;
        download.netSwitchImage.listener = download::onNetSwitchClick;
        download.fpsSwitch.listener = download::onFpsSwitch;
        download.fpsSwitchImage.listener = download::onFpsClick;
        SwitchButton ballSwitch = menu.findViewById(R.id.menu_ball_switch);
        SwitchImageView ballImage = menu.findViewById(R.id.menu_ball_image);
        // The switch starts from the stored hide-ball flag and the image copies the switch's
        // checked state, so both show the same value before their listeners are set.
        ballSwitch.setChecked(ExtFunctionsKt.isHideFloatingBall(this));
        ballImage.setIsOn(ballSwitch.checked);
        ballSwitch.listener = download::onFloatingBallSwitch;
        ballImage.listener = download::onFloatingBallClick;
        menu.findViewById(R.id.menu_close).setOnClickListener(info::onCloseClick);
        menu.findViewById(R.id.menu_get_time).setOnClickListener(info::onGetTimeClick);
        // openFaq takes the clicked view for both of its arguments.
        menu.findViewById(R.id.menu_faq).setOnClickListener(v -> MobileMenuHandler.MenuInfoPanel.openFaq(v, v));
        info.moreView.setOnClickListener(info::onMoreClick);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not finish the activity; the menu handler's side
        // decides through the posted event.
        NotifyCenter.instance.post(new MobileMenuHandler.BackPressEvent());
    }

    @Override
    protected void onDestroy() {
        MobileMenuHandler.DownloadController download = handler.downloadController;
        NotifyCenter.instance.unregister(handler);
        unregisterReceiver(packageReceiver);
        NetworkMonitor.instance.removeListener(download);
        // Drops any tick the reminder timer has queued on its handler, so no toast shows after the
        // screen is gone.
        download.reminderTimer.handler.removeCallbacks(download.reminderTimer.tickRunnable);
        if (download.downloadNoticeRunnable != null) {
            // Only set once a download notice was scheduled, hence the null check.
            CGApp.getMainHandler().removeCallbacks(download.downloadNoticeRunnable);
        }
        // The listener comes off before destroy, so the controller is not told of anything the
        // teardown reports.
        download.downloader.removeListener(download);
        download.downloader.destroy();
        runtime.quit(() -> {
        });
        // Called last, after the runtime has been told to quit.
        super.onDestroy();
    }
}
