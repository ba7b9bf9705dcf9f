/*
 * Drives the launcher screen through its launch statuses and its in-game menu, and asserts what
 * each view shows as the stub server's canned user info, settings, stats and push messages change.
 * Each test edits the stub's maps before launching, since the launch reads them, then taps views
 * and advances the main looper until the asserted state appears. Media statistics are injected
 * into the peer connection so that the menu's delay, the region and the network overlay have data
 * to show.
 */
package app.mobile.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.android.cloudgame.config.MiniConfig;
import com.netease.android.cloudgame.gaming.Input.InputView;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.faq.FaqActivity;
import com.netease.android.cloudgame.gaming.view.notify.NotifyDialogView;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.webrtc.StatsReport;

import app.cloud.game.client.config.ConfigManager;
import app.cloud.game.client.gaming.input.MouseConfig;
import app.cloud.game.client.gaming.view.overlay.TipsView;
import app.cloud.game.client.service.ServiceRegistry;
import app.cloud.game.client.service.plugin.api.IAccountService;
import app.util.ext.ExtFunctionsKt;
import stub.push.PushChannel;
import stub.server.StubServer;

/** The start and the in-game menu, from the launcher. */
public class GamingActivityTest extends GamingScreen {
    @Test
    public void launchStatusesThenTheBall() throws Exception {
        start();
        idle(1000);
        TextView desc = activity.findViewById(R.id.gaming_start_desc);
        // After one second of looper time the launch is in its speed-test step, with the progress
        // bar at 30 and no ball yet.
        assertTrue(desc.isShown() && desc.getText().toString().equals(string(R.string.gaming_speed_testing)));
        assertEquals(30, ((ProgressBar) activity.findViewById(R.id.gaming_start_progress)).getProgress());
        assertNull(handler.floatingHandler.ball);
        waitFor(() -> handler.floatingHandler.ball != null);
        assertFalse(desc.isShown());
        assertTrue(handler.floatingHandler.ball.isShown());
    }

    @Test
    public void ballOpensMenuHideClosesItAndTheSwitchHidesTheBall() throws Exception {
        // These are set before launch so that the first user-info and trial fetches see them; the
        // tag text is expected to show the trial's 120 seconds.
        stub.userInfo.put("free_time_left", 600);
        stub.trial.put("remain_time", 120);
        launch();
        View ball = handler.floatingHandler.ball;
        openMenu();
        waitFor(() -> handler.infoPanel.tagText.isShown());
        assertEquals(time(120), handler.infoPanel.tagText.getText().toString());
        assertTrue(handler.menuView.isShown() && !ball.isShown());
        // Hiding swaps the menu back for the ball. The ball switch then hides the ball and stores
        // that choice, which isHideFloatingBall reads back.
        tap(R.id.menu_hide);
        assertTrue(!handler.menuView.isShown() && ball.isShown());
        tap(R.id.menu_ball_switch);
        assertFalse(ball.isShown());
        assertTrue(ExtFunctionsKt.isHideFloatingBall(activity));
    }

    @Test
    public void regionAndDelayFollowTheStatsWhileTheMenuIsOpen() throws Exception {
        launch();
        openMenu();
        TextView delay = handler.infoPanel.delayText;
        // Reports an 80 ms round trip on an active pair at 1000 ms while the menu is open.
        rtt("80", 1000);
        waitFor(() -> delay.length() > 0);
        assertEquals("Local ", handler.infoPanel.regionText.getText().toString());
        assertEquals("80", delay.getText().toString());
        // Exactly one colour span must lie over the first two characters, which here are the whole
        // number "80".
        ForegroundColorSpan[] spans = ((Spanned) delay.getText()).getSpans(0, 2, ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        // With the menu hidden, a 30 ms sample at 2000 ms must not reach the panel, so it keeps
        // showing 80.
        tap(R.id.menu_hide);
        rtt("30", 2000);
        idle(2000);
        assertEquals("80", delay.getText().toString());
    }

    @Test
    public void accountPanelShowsTheUserInfo() throws Exception {
        stub.userInfo.putAll(Map.of("free_time_left", 3600, "m_pay_time", 600, "vip_time_left", 0));
        launch();
        openMenu();
        MobileMenuHandler.MenuInfoPanel panel = handler.infoPanel;
        assertEquals(MiniConfig.instance.getTitle(), panel.titleText.getText().toString());
        assertEquals(time(3600), panel.timeLeftText.getText().toString());
        assertEquals(time(600), panel.payTimeText.getText().toString());
        assertTrue(panel.payEntry.isShown() && !panel.vipEntry.isShown());

        // The stub's values change after the first fetch. Reopening from the ball fetches again,
        // so the vip row with 7200 seconds replaces the pay row.
        stub.userInfo.putAll(Map.of("m_pay_time", 0, "vip_time_left", 7200));
        tap(R.id.menu_hide);
        handler.floatingHandler.ball.performClick();
        waitFor(() -> panel.vipEntry.isShown());
        assertEquals(time(7200), panel.vipTextView.getText().toString());
        assertFalse(panel.payEntry.isShown());
    }

    @Test
    public void netSwitchShowsStateSavesItAndTipsOnce() throws Exception {
        launch();
        // The net switch shows the overlay and saves showNetwork in the stub's settings; the test
        // waits for that save before feeding samples.
        tap(R.id.menu_net_switch);
        NotifyDialogView overlay = screen(NotifyDialogView.class);
        assertTrue(overlay.isShown());
        TextView state = overlay.findViewById(R.id.net_state_text);
        waitFor(() -> Boolean.TRUE.equals(stub.settings.get("showNetwork")));
        // A 45 ms round trip on an active pair, with no loss, must read as 45 ms delay, 0% loss
        // and 30 fps.
        sample("true", 1000, 0, 100, 30);
        waitFor(() -> state.getText().toString().equals("Delay 45 ms · Loss 0% · 30 fps"));
        // Two seconds on, 10 of 100 packets lost, and no active candidate pair: no delay number.
        sample("false", 3000, 10, 190, 25);
        waitFor(() -> state.getText().toString().equals("Delay -- ms · Loss 10% · 25 fps"));
        // The tips view stays hidden while the net overlay is on.
        TipsView tips = screen(TipsView.class);
        assertFalse(tips.isShown());
        // Turning the switch off freezes the overlay text, so a later sample leaves it unchanged,
        // and the tips text appears instead.
        tap(R.id.menu_net_switch);
        assertFalse(overlay.isShown());
        String shown = state.getText().toString();
        sample("true", 5000, 10, 290, 60);
        idle(2000);
        assertEquals(shown, state.getText().toString());
        assertEquals(string(R.string.gaming_net_stat_tips), tips.getText().toString());
        assertTrue(tips.isShown());
        // Six seconds later, switching on and off again does not bring the tip back, so it shows
        // only the first time.
        idle(6000);
        tap(R.id.menu_net_switch);
        tap(R.id.menu_net_switch);
        assertFalse(tips.isShown());
    }

    /** Has the media session report a 45 ms round trip (on an active pair or not) and the video's counters. */
    private void sample(String active, long time, int lost, int received, int fps) {
        // The lost and received counts are totals, so loss is read between samples. From the 1000
        // ms sample to the 3000 ms one, 90 more packets arrive and 10 more are lost, which gives
        // 10 of 100, the 10% expected.
        activity.runtime.controller.peerConnection.setStats(new StatsReport[]{new StatsReport("googCandidatePair", time,
                new StatsReport.Value[]{new StatsReport.Value("googActiveConnection", active), new StatsReport.Value("googRtt", "45")}),
                new StatsReport("ssrc", time, new StatsReport.Value[]{new StatsReport.Value("mediaType", "video"),
                        new StatsReport.Value("bytesReceived", "1"), new StatsReport.Value("packetsLost", "" + lost),
                        new StatsReport.Value("packetsReceived", "" + received), new StatsReport.Value("googFrameRateReceived", "" + fps)})});
    }

    @Test
    public void settingsApplyAndTheUnfinishedClipResumes() throws Exception {
        // Expected effects: keyTransparency 40 gives an input alpha of 0.6, mouseSpeed 100 gives a
        // sensitivity of 2, and showNetwork turns the net switch on at launch.
        stub.settings.putAll(Map.of("showNetwork", true, "keyTransparency", 40, "mouseSpeed", 100));
        stub.routes.put("/clip.mp4", StubServer.file(new File("README.md")));
        // Stores an unfinished clip record that points at the stub's /clip.mp4, which serves
        // README.md. The launch must download it into the public Movies directory at full length
        // and then clear the record.
        ConfigManager.instance.putString("mini_store", "lite_video_unfinished", "{\"url\":\"" + stub.baseUrl() + "/clip.mp4\",\"size\":10}");
        launch();
        waitFor(() -> handler.downloadController.netSwitch.checked);
        assertTrue(screen(NotifyDialogView.class).isShown());
        assertEquals(0.6f, screen(InputView.class).getAlpha(), 0.001f);
        assertEquals(2f, MouseConfig.sensitivity, 0.001f);
        File clip = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "clip.mp4");
        waitFor(() -> ConfigManager.instance.getString("mini_store", "lite_video_unfinished", "").isEmpty());
        assertEquals(new File("README.md").length(), clip.length());
    }

    @Test
    public void backOrCloseAsksAndConfirmingQuits() throws Exception {
        ConfigManager.instance.putBoolean("mini", "manual_download", true);
        launch();
        tap(R.id.menu_close);
        assertTrue(dialog().isShowing());
        dialog().dismiss();
        // Back opens the same confirmation. Confirming finishes the activity and must drop the
        // runtime's controller and stop its reporter.
        activity.onBackPressed();
        assertEquals(string(R.string.gaming_quit_title_dc), message());
        click(R.id.custom_dialog_positive);
        assertTrue(activity.isFinishing());
        assertNull(activity.runtime.controller);
        assertFalse(activity.runtime.reporter.running);
    }

    @Test
    public void validPushPopupLoadsItsPageInvalidIsIgnored() throws Exception {
        launch();
        // A push with no url opens no web view.
        PushChannel.receive("{}");
        assertNull(handler.webView);
        PushChannel.receive("{\"url\":\"http://127.0.0.1/popup\"}");
        String url = shadowOf(handler.webView.get()).getLastLoadedUrl();
        String uid = ServiceRegistry.get(IAccountService.class).getUserId();
        // The loaded page is the push url with uid and platform parameters appended; startsWith
        // allows any parameters that follow.
        assertTrue(url, url.startsWith("http://127.0.0.1/popup?uid=" + uid + "&platform=2"));
    }

    @Test
    public void faqEntryOpensFaqActivity() throws Exception {
        launch();
        // The FAQ entry sits under the more panel, so that panel is opened first.
        tap(R.id.menu_more);
        tap(R.id.menu_faq);
        assertEquals(FaqActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
