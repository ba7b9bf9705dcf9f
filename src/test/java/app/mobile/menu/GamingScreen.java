package app.mobile.menu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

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

import app.cloud.game.client.config.ConfigManager;
import app.cloud.game.client.config.PrefsHelper;
import app.cloud.game.client.gaming.input.MouseConfig;
import app.cloud.game.client.network.ApiUrl;
import app.minigame.download.MiniDownloadManagerTest;
import stub.server.StubServer;

/** The launcher driven under Robolectric, with the stub server (serving a real apk) in-process. */
@RunWith(RobolectricTestRunner.class)
public abstract class GamingScreen {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    StubServer stub;
    ActivityController<GamingActivity> controller;
    GamingActivity activity;
    MobileMenuHandler handler;
    MobileMenuHandler.DownloadController download;

    @Before
    public void startServer() throws Exception {
        PrefsHelper.prefs = null;
        stub = StubServer.start(0, MiniDownloadManagerTest.makeApk(tmp.newFolder(), ConfigManager.getGamePackage()));
        ApiUrl.setBaseUrl(stub.baseUrl());
    }

    @After
    public void stop() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        stub.stop();
    }

    /** Starts the launcher and lets the launch finish (the game connected, the ball shown, the settings applied). */
    void launch() throws InterruptedException {
        MouseConfig.sensitivity = 0;
        controller = Robolectric.buildActivity(GamingActivity.class).setup();
        activity = controller.get();
        handler = activity.handler;
        download = handler.downloadController;
        idle(3000);
        waitFor(() -> MouseConfig.sensitivity != 0);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(5)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(10);
        }
    }

    void tap(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the ball and waits for the menu's user info. */
    void openMenu() throws InterruptedException {
        handler.floatingHandler.ball.performClick();
        waitFor(() -> handler.infoPanel.timeLeftText.length() > 0);
    }

    /** The screen's first view of the class. */
    <T> T screen(Class<T> type) {
        ViewGroup container = handler.container;
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (type.isInstance(child)) return type.cast(child);
        }
        return null;
    }
}
