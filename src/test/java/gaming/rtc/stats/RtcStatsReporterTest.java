/*
 * Drives RtcStatsReporter through stats set on InputController's peer connection, advancing
 * Robolectric's paused main looper to trigger each poll. Tests check uploaded batches, first-frame
 * and resolution callbacks, weak-network notices and PC video-size messages. setUp clears
 * PrefsHelper.prefs, starts a StubServer that records uploaded batches in rtcStats, and sets the
 * game code and quality that each entry carries. start sets the first stats before it starts the
 * reporter, and poll sets the next stats before advancing the clock.
 */
package gaming.rtc.stats;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.TextView;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.core.IRtcReporter;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.webrtc.StatsReport;

import app.cloud.game.client.config.PrefsHelper;
import app.cloud.game.client.network.ApiUrl;
import app.cloud.game.client.service.ServiceRegistry;
import app.cloud.game.client.service.plugin.api.IAccountService;
import app.util.ext.ExtFunctionsKt;
import gaming.state.PlayingState;
import rtc.InputController;
import stub.server.StubServer;

/** RtcStatsReporter over the peer connection stand-in: the stats the test supplies, polled on the paused main looper. */
@RunWith(RobolectricTestRunner.class)
public class RtcStatsReporterTest {
    private final RtcStatsReporter reporter = new RtcStatsReporter();
    private final InputController controller = new InputController();
    private final RuntimeRequest request = new RuntimeRequest();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        PrefsHelper.prefs = null;
        server = StubServer.start(0, null);
        ApiUrl.setBaseUrl(server.baseUrl());
        request.gameCode = "g1";
        request.quality = "high";
    }

    @After
    public void tearDown() {
        reporter.stop();
        server.stop();
        // networkId is static and fullSpeedTipShowsOnceOnWeakWifi sets it, so it is cleared for
        // the next test.
        ExtFunctionsKt.networkId = null;
    }

    /** An active candidate pair with the rtt and a video ssrc report with the cumulative counters. */
    private static StatsReport[] stats(long ts, int fps, long bytes, long lost, long received, String w, String h, String codec) {
        return new StatsReport[]{
                new StatsReport("googCandidatePair", ts, values("googActiveConnection", "true", "googRtt", "40")),
                new StatsReport("ssrc", ts, values("mediaType", "video", "bytesReceived", "" + bytes, "googFrameRateReceived", "" + fps,
                        "packetsLost", "" + lost, "packetsReceived", "" + received, "googFrameWidthReceived", w,
                        "googFrameHeightReceived", h, "googCodecName", codec))};
    }

    private static StatsReport.Value[] values(String... pairs) {
        // Arguments are read as name and value pairs, and integer division drops a trailing
        // unpaired name.
        StatsReport.Value[] values = new StatsReport.Value[pairs.length / 2];
        for (int i = 0; i < values.length; i++) values[i] = new StatsReport.Value(pairs[2 * i], pairs[2 * i + 1]);
        return values;
    }

    private static StatsReport[] frame(long ts, int fps, String w, String h, String codec) {
        // All counters are zero, since callers only care about frame rate, size and codec.
        return stats(ts, fps, 0, 0, 0, w, h, codec);
    }

    private void start(StatsReport[] first) throws Exception {
        controller.peerConnection.setStats(first);
        reporter.start(request, controller);
        settle();
    }

    /** Lets the next scheduled poll run, its stats request finish and the sample be processed. */
    private void poll(StatsReport[] reports, long millis) throws Exception {
        controller.peerConnection.setStats(reports);
        // idleFor runs any scheduled poll whose delay falls within millis.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    private static void settle() throws Exception {
        // Submits an empty task to InputController.EXECUTOR and waits for it, then runs whatever
        // was posted to the main looper.
        InputController.EXECUTOR.submit(() -> { }).get();
        shadowOf(getMainLooper()).idle();
    }

    private JSONArray upload(int index) throws Exception {
        // Waits up to five seconds for the server to have received the batch at index; if it never
        // arrives, get throws.
        for (long end = System.currentTimeMillis() + 5000; server.rtcStats.size() <= index && System.currentTimeMillis() < end; ) Thread.sleep(10);
        return new JSONArray(server.rtcStats.get(index));
    }

    private static String toastText() {
        // The toast uses a custom view, so its text is read from that view's text field.
        return ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(com.netease.android.cloudgame.commonui.R.id.enhance_toast_view_text)).getText().toString();
    }

    private RtcStatsReporter.StatsSample sample(long rtt, long loss) {
        // Skips polling by building a parsed sample with only rtt and packet-loss rate, for
        // feeding the weak-network detector directly.
        RtcStatsReporter.StatsSample sample = new RtcStatsReporter.StatsSample(reporter);
        sample.stats.parsed = true;
        sample.stats.rtt = rtt;
        sample.stats.packetLossRate = loss;
        return sample;
    }

    @Test
    public void sixtyReportsUploadOneBatchWithRatesFromThePreviousSample() throws Exception {
        long base = 3L << 30; // a session that has already received 3 GiB, past the int range
        start(stats(1000, 30, base, 0, 0, "1280", "720", "H264"));
        for (int i = 1; i <= 60; i++) {
            // Each second: 128 KiB received (1 Mbit/s), 3 of 100 packets lost, 128 KiB more downloaded.
            reporter.rtcValues.put(IRtcReporter.RtcProp.download_progress, 131072L * i);
            poll(stats(1000 + 1000L * i, 30, base + 131072L * i, 3L * i, 97L * i, "1280", "720", "H264"), 1000);
        }
        JSONArray batch = upload(0);
        // Sixty polls after start fill exactly one batch of 60 entries.
        assertEquals(60, batch.length());
        JSONObject first = batch.getJSONObject(0), second = batch.getJSONObject(1);
        // 3 lost out of 100 gives a packet loss of 3, and 131072 bytes in one second is 1048576
        // bits, a bitrate of 1.0. The first entry's d_bitrate is 0 and the second's is 1.0, from
        // the 131072-byte progress step. Latency is the pair's 40 ms rtt, and the remaining fields
        // come from the request, the account and the frame size.
        assertEquals(Arrays.asList(3L, 1.0, 0.0, 1.0, 40L, "g1", "high", ServiceRegistry.get(IAccountService.class).getUserId(), "1280x720"),
                Arrays.asList(first.getLong("packet_loss"), first.getDouble("bitrate"), first.getDouble("d_bitrate"), second.getDouble("d_bitrate"),
                        first.getLong("latency"), first.get("game_code"), first.get("quality"), first.get("user_id"), first.get("video_res")));
        // Uploading the batch empties the sample buffer.
        assertEquals(0, reporter.samplesBuffer.length());
    }

    @Test
    public void stopFlushesTheRestAndEndsPolling() throws Exception {
        start(stats(1000, 30, 0, 0, 0, "1280", "720", "H264"));
        poll(stats(2000, 30, 1000, 0, 10, "1280", "720", "H264"), 1000);
        poll(stats(2500, 30, 2000, 0, 20, "1280", "720", "H264"), 1000);
        // stop uploads whatever is left, here one entry after the two polls.
        reporter.stop();
        assertEquals(1, upload(0).length());
        RtcStatsReporter.StatsSample last = reporter.lastSample;
        // Five seconds later no poll has run, so lastSample is unchanged; stop has also removed
        // the observer on gamesPlaying.
        poll(stats(9000, 30, 9000, 0, 90, "1280", "720", "H264"), 5000);
        assertSame(last, reporter.lastSample);
        assertFalse(ServiceRegistry.get(PlayingState.class).gamesPlaying.hasObservers());
    }

    @Test
    public void firstFrameActionThenResolutionListenerWithCodecMapping() throws Exception {
        int[] actions = {0};
        List<String> infos = new ArrayList<>();
        reporter.setPendingAction(() -> actions[0]++);
        reporter.setResolutionListener((w, h, codec) -> infos.add(w + "x" + h + " " + codec));
        // The first sample has no frame rate or size, so the pending action waits.
        start(frame(1000, 0, "0", "0", ""));
        assertEquals(0, actions[0]);
        poll(frame(1100, 30, "1280", "720", "H264"), 100);
        // The first frame with a rate and a size runs the action once, but the resolution listener
        // is not called yet.
        assertEquals(Arrays.asList(1, 0), Arrays.asList(actions[0], infos.size()));
        poll(frame(1200, 30, "1280", "720", "H264"), 100);
        // Codec names map H264 to avc, VP8 to vp8, H265 to hevc and AV1 to an empty string.
        String[][] codecs = {{"VP8", "vp8"}, {"H265", "hevc"}, {"AV1", ""}};
        for (String[] codec : codecs) {
            reporter.setResolutionListener((w, h, c) -> infos.add(w + "x" + h + " " + c));
            poll(frame(1300, 30, "1920", "1080", codec[0]), 1000);
        }
        assertEquals(Arrays.asList("1280x720 avc", "1920x1080 vp8", "1920x1080 hevc", "1920x1080 "), infos);
        // The pending action never runs a second time.
        assertEquals(1, actions[0]);
    }

    @Test
    public void consecutiveWeakIntervalsPostNetPoorEvent() throws Exception {
        RtcStatsReporter.WeakNetDetector detector = reporter.weakNetDetector;
        // The 50 ms sample breaks the run, so the two weak samples on each side of it post
        // nothing.
        for (long rtt : new long[]{150, 150, 50, 150, 150}) detector.checkWeakNetwork(sample(rtt, 0));
        shadowOf(getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());
        // Two more 150 ms samples make four weak ones in a row, which posts the notice.
        detector.checkWeakNetwork(sample(150, 0));
        detector.checkWeakNetwork(sample(150, 0));
        shadowOf(getMainLooper()).idle();
        // The event's handler showed the notice and ran its callback, which reset the count made meanwhile.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.gaming_net_poor_tip), toastText());
        assertEquals(0, detector.weakDelayCount);
        // Packet loss of 5 at a 40 ms rtt also counts as weak, and three such samples post the
        // notice again.
        for (int i = 0; i < 3; i++) detector.checkWeakNetwork(sample(40, 5));
        shadowOf(getMainLooper()).idle();
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void fullSpeedTipShowsOnceOnWeakWifi() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("mini", Context.MODE_PRIVATE).edit()
                .putBoolean("download_office_switch", true).putBoolean("full_speed_download_switch", true).commit();
        ExtFunctionsKt.networkId = "MOBILE";
        // On mobile data, five 90 ms samples show no tip.
        for (int i = 0; i < 5; i++) reporter.weakNetDetector.checkWeakNetwork(sample(90, 0));
        assertEquals(0, ShadowToast.shownToastCount());
        ExtFunctionsKt.networkId = "WIFI";
        // On Wi-Fi, with both preference switches on, ten 90 ms samples show the tip exactly once.
        for (int i = 0; i < 10; i++) reporter.weakNetDetector.checkWeakNetwork(sample(90, 0));
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.general_full_speed_info_when_bad_network), toastText());
    }

    @Test
    public void pcRequestAppliesEachChangedVideoSizeOnce() throws Exception {
        request.pc = true;
        start(frame(1000, 30, "1280", "720", "H264"));
        poll(frame(2000, 30, "1280", "720", "H264"), 1000);
        poll(frame(3000, 30, "0", "1080", "H264"), 1000);
        poll(frame(4000, 30, "1920", "1080", "H264"), 1000);
        // A zero width is skipped and a repeated size is not sent again, so only two messages go
        // out.
        assertEquals(Arrays.asList("video_change:1280:720", "video_change:1920:1080"), controller.inputChannel.sent);
    }
}
