/*
 * Starts the launcher activity once under Robolectric against an in-process stub server, then
 * prints what the first screen shows and whether the floating ball appears. The stub is started,
 * the mobile-data reminder is turned off and the API base is pointed at the stub before the
 * activity is built, because the launch reads all three as it sets up.
 */
package app.mobile.menu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.netease.android.cloudgame.gaming.R;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.cloud.game.client.config.PrefsHelper;
import app.cloud.game.client.network.ApiUrl;
import stub.server.StubServer;

/** The README's start: runs the app and prints its first screen. */
@RunWith(RobolectricTestRunner.class)
public class AppLaunch {
    @Test
    public void launch() throws Exception {
        StubServer stub = StubServer.start(0, new File("README.md"));
        PrefsHelper.instance.putBoolean("mobile_network_no_remind", true);
        ApiUrl.setBaseUrl(stub.baseUrl());
        GamingActivity activity = Robolectric.buildActivity(GamingActivity.class).setup().get();
        // Runs one second of queued main-thread work so the first launch status reaches the start
        // text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View start = activity.findViewById(R.id.gaming_start_desc);
        System.out.println("First screen: " + ((TextView) start).getText() + (start.isShown() ? "" : " (hidden)"));
        // Polls for up to 20 seconds of real time until the ball view exists. Each round sleeps 5
        // ms so background threads can progress, then runs 10 ms of looper time.
        for (long end = System.currentTimeMillis() + 20000; activity.handler.floatingHandler.ball == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        View ball = activity.handler.floatingHandler.ball;
        System.out.println("Floating ball: " + (ball != null && ball.isShown() ? "shown" : "not shown"));
        activity.finish();
        stub.stop();
    }
}
