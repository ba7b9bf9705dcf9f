/*
 * Polls WebRTC statistics from the current session in a self-rescheduling loop on the main handler
 * and turns each poll into a StatsSample. run() asks the session for stats on the input executor,
 * and the callback parses them off the main thread. processSample then runs on the main thread: it
 * fires the one-shot callbacks, builds at most one JSON report per second of stats time by diffing
 * against the previous sample, checks for a weak network and notifies listeners. Reports collect
 * in a buffer that is uploaded every 60 entries and on stop(). start() must succeed before polling
 * begins, and stop() ends the loop.
 */
package gaming.rtc.stats;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;
import androidx.lifecycle.Observer;

import com.netease.android.cloud.push.data.DataGamesPlaying;
import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.core.IRtcReporter;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.view.notify.NetPoorHandler;
import com.netease.android.cloudgame.network.SimpleHttp;

import analysis.report.ReportTask;
import app.cloud.game.client.config.ConfigManager;
import app.cloud.game.client.config.PrefsHelper;
import data.lock.LockDetail;
import app.util.ext.ExtFunctionsKt;
import gaming.netstats.NetStats;
import app.cloud.game.client.gaming.view.overlay.NetNoticeMessage;
import gaming.state.PlayingState;
import kotlin.ranges.RangesKt;
import app.cloud.game.client.log.AppLog;
import app.cloud.game.client.network.ApiUrl;
import app.cloud.game.client.notify.NotifyCenter;
import app.cloud.game.client.report.ReporterHolder;
import rtc.InputController;
import rtc.RtcSession;
import app.cloud.game.client.service.ServiceRegistry;
import app.cloud.game.client.service.plugin.api.IAccountService;
import text.Strings;
import util.AppVersionUtil;
import util.DeviceUtil;
import util.LocalStore;
import app.cloud.game.client.util.NetworkUtils;

import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.RenderStatistics;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;

public final class RtcStatsReporter implements Runnable, IRtcReporter {
    /**
     * Comma-joined manufacturer, device and model, sent as "navtive_type" in every report.
     */
    public static final String DEVICE_INFO = Build.MANUFACTURER + ',' + Build.DEVICE + ',' + Build.MODEL;
    /**
     * One shared delay and loss threshold pair, built once for the class.
     */
    public static final DelayLossThresholds THRESHOLDS = new DelayLossThresholds(41, 66);

    /**
     * Session set by start(); run() polls nothing while this is null. It is cast to
     * InputController for stats polling and for video size changes.
     */
    @Nullable
    public RtcSession rtcClient;

    /**
     * Supplies quality, bandwidth, region and game code to each report. Its pc flag decides
     * whether video size changes are pushed to the session.
     */
    @Nullable
    public RuntimeRequest runtimeRequest;

    /**
     * One-shot action run on the main thread once a sample shows frames being received. While it
     * is set, polling runs every 100 ms instead of every second.
     */
    public volatile Runnable pendingAction;

    /**
     * One-shot listener fired with the first positive frame width. It is handled only after
     * pendingAction has been cleared.
     */
    public volatile VideoInfoListener resolutionListener;

    public String userId;

    /**
     * Stats timestamp in ms of the last sample that produced a report. It starts at 0, so the
     * first parsed sample always passes the one-second gate.
     */
    public double lastReportTime;

    /**
     * Keeps lockInfo in step with the playing state. It is created once and registered again by
     * each start().
     */
    public Observer<DataGamesPlaying> playingObserver;

    /**
     * Set by start() and cleared by stop(). The stats callback and processSample both check it, so
     * a poll that finishes after stop() posts and reschedules nothing.
     */
    public volatile boolean running = false;

    /**
     * Previous parsed sample, used as the diff baseline for the next report. It is null until the
     * first parsed sample.
     */
    @Nullable
    public StatsSample lastSample = null;

    /**
     * Its counters persist across samples, so it can detect consecutive bad readings.
     */
    public final WeakNetDetector weakNetDetector = new WeakNetDetector();

    /**
     * Values keyed by RtcProp and read through getLongProp. buildReport writes the last_download_*
     * entries into it and resets air_rtt here.
     */
    public final ArrayMap<IRtcReporter.RtcProp, Object> rtcValues = new ArrayMap<>();

    /**
     * Last video size pushed by updateVideoSize, kept as the strings received. The initial "0"
     * values are never pushed, because a "0" dimension makes updateVideoSize return early.
     */
    public String lastHeight = "0";

    public String lastWidth = "0";

    public String gameCode = "";

    /**
     * Lock detail content taken from the playing state, or "" when there is none.
     */
    public String lockInfo = "";

    /**
     * offerIp, playId and rtcSession are copied into each report exactly as stored.
     */
    public String offerIp = "";

    public String playId = "";

    public String rtcSession = "";

    /**
     * Bound to the main looper. The polling loop, processSample and weak-network notices all run
     * through it.
     */
    @NonNull
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Reports waiting for upload. flushSamples serializes this array and swaps in a new one
     * instead of clearing it in place.
     */
    @NonNull
    public JSONArray samplesBuffer = new JSONArray();

    /**
     * A set, so a listener added twice is notified only once per sample.
     */
    @NonNull
    public final HashSet<StatsListener> listeners = new HashSet<>(2);

    public static final class DelayLossThresholds {
        public final int delayThreshold;
        public final int lossThreshold;

        public DelayLossThresholds(int delayThreshold, int lossThreshold) {
            this.delayThreshold = delayThreshold;
            this.lossThreshold = lossThreshold;
        }
    }

    /**
     * Receives each parsed sample after the callbacks and reporting for that sample have run.
     */
    public interface StatsListener {
        void onStats(StatsSource statsSource);
    }

    /**
     * Marker type through which listeners receive a StatsSample.
     */
    public interface StatsSource {
    }

    /**
     * Parsed stats from one poll. It is created in the stats callback, filled on a worker thread,
     * then processed on the main thread and kept as the next baseline.
     */
    public static final class StatsSample implements StatsSource {

        public final RtcStatsReporter owner;

        public final NetStats stats = new NetStats();

        public DelayLossThresholds thresholds;

        public StatsSample(@NonNull RtcStatsReporter rtcStatsReporter) {
            this.owner = rtcStatsReporter;
        }

        /**
         * Maps a metric type and level to a color. "delay" or "lost" at level 1 gives that
         * metric's medium color, and any other level gives its high color. Any other type gives
         * the normal delay color; for example ("lost", 2) gives the lost high color.
         */
        public final int getNetColor(String type, int level) {
            Resources resources;
            int colorId;
            if ("delay".equals(type)) {
                resources = CGApp.getAppResources();
                if (level == 1) {
                    colorId = R.color.gaming_net_state_delay_medium_color;
                } else {
                    colorId = R.color.gaming_net_state_delay_high_color;
                }
            } else if ("lost".equals(type)) {
                resources = CGApp.getAppResources();
                if (level == 1) {
                    colorId = R.color.gaming_net_state_lost_medium_color;
                } else {
                    colorId = R.color.gaming_net_state_lost_high_color;
                }
            } else {
                resources = CGApp.getAppResources();
                colorId = R.color.gaming_net_state_delay_normal_color;
            }
            return resources.getColor(colorId);
        }

        /**
         * Fills stats from the video ssrc report and from the active candidate pair's RTT. A null
         * array leaves parsed false, so processSample skips this sample. Any non-null array, even
         * an empty one, sets parsed true.
         */
        @WorkerThread
        public void parseReports(@Nullable StatsReport[] reports) {
            NetStats netStats = this.stats;
            if (reports != null) {
                for (StatsReport report : reports) {
                    if (report != null && report.values != null) {
                        StatsReport.Value[] values = report.values;
                        if (values.length != 0) {
                            // Values are collected by name, but they are stored only when
                            // mediaType is video and bytesReceived is present, so audio ssrc
                            // reports are ignored. If several video reports match, the last one
                            // wins.
                            if ("ssrc".equals(report.type)) {
                                StatsReport.Value[] ssrcValues = report.values;
                                String frameWidth = "";
                                String codecName = "";
                                String frameHeight = "";
                                String packetsReceived = null;
                                String nacksSent = null;
                                String frameRateDecoded = null;
                                String frameRateReceived = null;
                                String frameRateOutput = null;
                                String bytesReceived = null;
                                String packetsLost = null;
                                boolean isVideo = false;
                                boolean hasBytes = false;
                                String decoderName = null;
                                String currentDelayMs = null;
                                String decodeMs = null;
                                String jitterBufferMs = null;
                                for (StatsReport.Value value : ssrcValues) {
                                    if ("mediaType".equals(value.name) && "video".equals(value.value)) {
                                        isVideo = true;
                                    } else if ("googFrameRateReceived".equals(value.name)) {
                                        frameRateReceived = value.value;
                                    } else if ("googFrameRateDecoded".equals(value.name)) {
                                        frameRateDecoded = value.value;
                                    } else if ("googFrameRateOutput".equals(value.name)) {
                                        frameRateOutput = value.value;
                                    } else if ("bytesReceived".equals(value.name)) {
                                        bytesReceived = value.value;
                                        hasBytes = true;
                                    } else if ("packetsLost".equals(value.name)) {
                                        packetsLost = value.value;
                                    } else if ("packetsReceived".equals(value.name)) {
                                        packetsReceived = value.value;
                                    } else if ("googNacksSent".equals(value.name)) {
                                        nacksSent = value.value;
                                    } else if ("codecImplementationName".equals(value.name)) {
                                        decoderName = value.value;
                                    } else if ("googCodecName".equals(value.name)) {
                                        codecName = value.value;
                                        // The string fields default to "" rather than null,
                                        // because buildReport and applyCallbacks read them
                                        // directly.
                                        if (codecName == null) {
                                            codecName = "";
                                        }
                                    } else if ("googFrameHeightReceived".equals(value.name)) {
                                        frameHeight = value.value;
                                        if (frameHeight == null) {
                                            frameHeight = "";
                                        }
                                    } else if ("googFrameWidthReceived".equals(value.name)) {
                                        frameWidth = value.value;
                                        if (frameWidth == null) {
                                            frameWidth = "";
                                        }
                                    } else if ("googCurrentDelayMs".equals(value.name)) {
                                        currentDelayMs = value.value;
                                    } else if ("googDecodeMs".equals(value.name)) {
                                        decodeMs = value.value;
                                    } else if ("googJitterBufferMs".equals(value.name)) {
                                        jitterBufferMs = value.value;
                                    }
                                }
                                // Each numeric field becomes -1 when its value is absent or fails
                                // to parse, through the fallback helpers.
                                if (isVideo && hasBytes) {
                                    netStats.timestamp = ExtFunctionsKt.toLongOrZero(report.timestamp);
                                    netStats.fpsReceived = frameRateReceived == null ? -1 : ExtFunctionsKt.toIntOr(frameRateReceived, -1);
                                    netStats.fpsDecoded = frameRateDecoded == null ? -1 : ExtFunctionsKt.toIntOr(frameRateDecoded, -1);
                                    netStats.fpsOutput = frameRateOutput == null ? -1 : ExtFunctionsKt.toIntOr(frameRateOutput, -1);
                                    netStats.bytesReceived = bytesReceived == null ? -1L : ExtFunctionsKt.toLongFallback(bytesReceived, -1L);
                                    netStats.packetsLost = packetsLost == null ? -1L : ExtFunctionsKt.toLongFallback(packetsLost, -1L);
                                    netStats.packetsReceived = packetsReceived == null ? -1L : ExtFunctionsKt.toLongFallback(packetsReceived, -1L);
                                    netStats.nacksSent = nacksSent == null ? -1L : ExtFunctionsKt.toLongFallback(nacksSent, -1L);
                                    netStats.decoderName = decoderName == null ? "" : decoderName;
                                    netStats.codecName = codecName;
                                    netStats.frameWidth = frameWidth;
                                    netStats.frameHeight = frameHeight;
                                    netStats.currentDelayMs = currentDelayMs == null ? -1 : ExtFunctionsKt.toIntOr(currentDelayMs, -1);
                                    netStats.decodeMs = decodeMs == null ? -1 : ExtFunctionsKt.toIntOr(decodeMs, -1);
                                    netStats.jitterBufferMs = jitterBufferMs != null ? ExtFunctionsKt.toIntOr(jitterBufferMs, -1) : -1;
                                }
                            } else if ("googCandidatePair".equals(report.type)) {
                                StatsReport.Value[] pairValues = report.values;
                                boolean activeConnection = false;
                                String rtt = null;
                                for (StatsReport.Value value : pairValues) {
                                    if ("googActiveConnection".equals(value.name) && "true".equals(value.value)) {
                                        activeConnection = true;
                                    } else if ("googRtt".equals(value.name)) {
                                        rtt = value.value;
                                    }
                                    if (activeConnection && rtt != null) {
                                        break;
                                    }
                                }
                                if (activeConnection && rtt != null) {
                                    netStats.rtt = ExtFunctionsKt.toLongFallback(rtt, -1L);
                                }
                            }
                        }
                    }
                }
                // Set even when no video report matched, so the stats fields may keep their
                // initial values.
                netStats.parsed = true;
            }
        }

        /**
         * Returns null unless both this sample and the previous one are parsed and a request
         * exists. It stores the loss rate and bitrate, computed from the deltas to the previous
         * sample, on this sample's stats, then builds a flat key map for upload.
         */
        @UiThread
        public JSONObject buildReport(@Nullable RuntimeRequest runtimeRequest, @Nullable StatsSample statsSample) {
            if (statsSample != null && statsSample.stats.parsed && this.stats.parsed && runtimeRequest != null) {
                NetStats currentStats = this.stats;
                if (statsSample.stats.parsed && currentStats.parsed) {
                    // Integer seconds between the two samples. Timestamps 5000 and 6500 give 1,
                    // and any gap under 1000 ms gives 0, which skips the rate computation and
                    // leaves packetLossRate and bitrate unchanged.
                    long seconds = (currentStats.timestamp - statsSample.stats.timestamp) / 1000;
                    if (seconds != 0) {
                        // Counter deltas are clamped at zero, so a counter that went backwards
                        // adds nothing. The loss rate is an integer percent: 3 lost plus 97
                        // received gives a total of 100 and a rate of 3.
                        long lost = RangesKt.coerceAtLeast(currentStats.packetsLost - statsSample.stats.packetsLost, 0L);
                        long total = RangesKt.coerceAtLeast(currentStats.packetsReceived - statsSample.stats.packetsReceived, 0L) + lost;
                        currentStats.packetLossRate = total != 0 ? lost * 100 / total : 0L;
                        // Bits per second, then divided by 1024 twice. For example, 262144 bytes
                        // over 1 s gives 2097152 bits and a bitrate of 2.0.
                        double bitsPerSecond = (currentStats.bytesReceived - statsSample.stats.bytesReceived) * 8.0 / seconds;
                        double megabits = bitsPerSecond / 1024 / 1024;
                        double bitrate;
                        if (Double.isNaN(megabits)) {
                            bitrate = 0.0;
                        } else {
                            // Rounded to two decimals, clamped to the int range
                            double scaled = megabits * 100;
                            if (Double.isNaN(scaled)) {
                                throw new IllegalArgumentException("Cannot round NaN value.");
                            }
                            // Clamps to the int range, rounds and divides by 100, keeping two
                            // decimals. For example, 1.23456 becomes 123.456, then 123, then 1.23.
                            bitrate = (!(scaled > Integer.MAX_VALUE)
                                    ? scaled < Integer.MIN_VALUE ? Integer.MIN_VALUE : (int) Math.round(scaled)
                                    : Integer.MAX_VALUE) / 100.0;
                        }
                        currentStats.bitrate = bitrate;
                    }
                }
                HashMap hashMap = new HashMap(20);
                long currentTimeMillis = System.currentTimeMillis();
                // Wall-clock creation time in whole seconds.
                hashMap.put("create_time", Long.valueOf(currentTimeMillis / 1000));
                hashMap.put("latency", Long.valueOf(this.stats.rtt));
                hashMap.put("quality", runtimeRequest.quality);
                hashMap.put("bandwidth", runtimeRequest.bandwidth);
                hashMap.put("region", runtimeRequest.region);
                hashMap.put("fps_received", Integer.valueOf(this.stats.fpsReceived));
                hashMap.put("fps_decoded", Integer.valueOf(this.stats.fpsDecoded));
                hashMap.put("fps_output", Integer.valueOf(this.stats.fpsOutput));
                hashMap.put("nackCount", Long.valueOf(this.stats.nacksSent));
                // Network id from the helper. WeakNetDetector compares this same id against
                // "WIFI".
                hashMap.put("navtive_network", ExtFunctionsKt.getNetworkId());
                hashMap.put("navtive_type", RtcStatsReporter.DEVICE_INFO);
                hashMap.put("navtive_decoder", this.stats.decoderName);
                hashMap.put("game_code", runtimeRequest.gameCode);
                hashMap.put("bitrate", Double.valueOf(this.stats.bitrate));
                RtcStatsReporter rtcStatsReporter = this.owner;
                long elapsedRealtime = SystemClock.elapsedRealtime();
                // The download rate comes from the progress delta since the previous report. The
                // current progress and time are stored as the next baseline every time, whether or
                // not a rate was computed.
                long downloadProgress = rtcStatsReporter.getLongProp(IRtcReporter.RtcProp.download_progress);
                long lastDownloadProgress = rtcStatsReporter.getLongProp(IRtcReporter.RtcProp.last_download_progress);
                long lastDownloadTime = rtcStatsReporter.getLongProp(IRtcReporter.RtcProp.last_download_time);
                rtcStatsReporter.rtcValues.put(IRtcReporter.RtcProp.last_download_progress, Long.valueOf(downloadProgress));
                rtcStatsReporter.rtcValues.put(IRtcReporter.RtcProp.last_download_time, Long.valueOf(elapsedRealtime));
                // Byte rate times 8 over 1024 twice, to two decimals, and 0.0 when there is no
                // earlier progress or the clock has not advanced. For example, 1048576 more bytes
                // over 2000 ms gives 524288 B/s, which becomes 0.5, then 4.0.
                hashMap.put("d_bitrate",
                        lastDownloadProgress > 0 && elapsedRealtime > lastDownloadTime
                        ? Math.round((downloadProgress - lastDownloadProgress) / ((elapsedRealtime - lastDownloadTime) / 1000.0)
                        / 1024.0 / 1024.0 * 8.0 * 100.0) / 100.0 : 0.0);
                hashMap.put("packet_loss", Long.valueOf(this.stats.packetLossRate));
                hashMap.put("user_id", this.owner.userId);
                // A positive air_rtt is reported once, then replaced by the Integer -1.
                // getLongProp reads that Integer as 0, so later reports send -1 until a new Long
                // value arrives.
                long airRtt = rtcStatsReporter.getLongProp(IRtcReporter.RtcProp.air_rtt);
                long usedMemory = 0L;
                if (airRtt > 0) {
                    rtcStatsReporter.rtcValues.put(IRtcReporter.RtcProp.air_rtt, -1);
                } else {
                    airRtt = -1;
                }
                hashMap.put("air_rtt", Long.valueOf(airRtt));
                hashMap.put("cur_delay", Integer.valueOf(this.stats.currentDelayMs));
                hashMap.put("decode_ms", Integer.valueOf(this.stats.decodeMs));
                hashMap.put("jitter_ms", Integer.valueOf(this.stats.jitterBufferMs));
                hashMap.put("render_ms", Long.valueOf(this.owner.getLongProp(IRtcReporter.RtcProp.render_ms)));
                hashMap.put("ll_count", Long.valueOf(this.owner.getLongProp(IRtcReporter.RtcProp.little_lags_count)));
                hashMap.put("bl_count", Long.valueOf(this.owner.getLongProp(IRtcReporter.RtcProp.big_lags_count)));
                hashMap.put("ll_ms", Long.valueOf(this.owner.getLongProp(IRtcReporter.RtcProp.little_lags_time)));
                hashMap.put("bl_ms", Long.valueOf(this.owner.getLongProp(IRtcReporter.RtcProp.big_lags_time)));
                hashMap.put("cl_score", Long.valueOf(this.owner.getLongProp(IRtcReporter.RtcProp.current_lags_score)));
                hashMap.put("offer_ip", this.owner.offerIp);
                hashMap.put("play_id", this.owner.playId);
                hashMap.put("platform", "android-mobile-apk");
                // Seconds elapsed since IRtcReporter.START_TIME.
                hashMap.put("play_time", Long.valueOf((currentTimeMillis - IRtcReporter.START_TIME) / 1000));
                hashMap.put("fps_displayed", Long.valueOf(this.owner.getLongProp(IRtcReporter.RtcProp.fps_displayed)));
                hashMap.put("rtc_session", this.owner.rtcSession);
                // Application memory in MiB, truncated to an int.
                hashMap.put("app_memory", Integer.valueOf((int) ((DeviceUtil.getAppMemory() * 1.0d) / 1048576.0d)));
                // Used system memory is total minus available. It stays 0 if the lookup throws.
                try {
                    ActivityManager activityManager = (ActivityManager) CGApp.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
                    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                    activityManager.getMemoryInfo(memoryInfo);
                    usedMemory = memoryInfo.totalMem - memoryInfo.availMem;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                hashMap.put("sys_memory", Integer.valueOf((int) ((usedMemory * 1.0d) / 1048576.0d)));
                Context context = CGApp.getAppContext();
                // Reports 60 when the stored high_fps preference is true, otherwise 30. It also
                // reports 30 when there is no context.
                hashMap.put("target_fps", Integer.valueOf(((context == null ? false : context.getSharedPreferences("mobile_gaming_keyboard_shortcut", Context.MODE_PRIVATE).getBoolean("high_fps", false)) ? 60 : 30)));
                int battery = 0;
                // Registering a null receiver for the sticky battery broadcast returns the last
                // battery intent without keeping a registration. Any failure, including a null
                // context, leaves the level at 0.
                try {
                    Intent intent;
                    try {
                        intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                    } catch (Exception e) {
                        String trace = AppLog.getStackTrace(e);
                        AppLog.runAsync(() -> AppLog.print(trace));
                        intent = null;
                    }
                    if (intent != null) {
                        battery = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    }
                } catch (Exception e) {
                    AppLog.error(e);
                }
                hashMap.put("battery", Integer.valueOf(battery));
                hashMap.put("app_ver", AppVersionUtil.getVersionName());
                // Jank counts are stored as a JSON string. optInt gives 0 for a missing key, and
                // text that is not valid JSON omits all five jank keys.
                Object jankJson = this.owner.rtcValues.get(IRtcReporter.RtcProp.jank_count);
                if (jankJson instanceof String) {
                    try {
                        JSONObject jankCounts = new JSONObject((String) jankJson);
                        hashMap.put("jank", Integer.valueOf(jankCounts.optInt("jankCount")));
                        hashMap.put("jank1", Integer.valueOf(jankCounts.optInt("jank1Count")));
                        hashMap.put("jank2", Integer.valueOf(jankCounts.optInt("jank2Count")));
                        hashMap.put("jank3", Integer.valueOf(jankCounts.optInt("jank3Count")));
                        hashMap.put("jank4", Integer.valueOf(jankCounts.optInt("jank4Count")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Width and height exactly as received, so both missing gives just "x".
                hashMap.put("video_res", this.stats.frameWidth + "x" + this.stats.frameHeight);
                return new JSONObject(hashMap);
            }
            return null;
        }
    }

    /**
     * Inner class so it can post through the owner's main handler. Each counter holds the number
     * of consecutive qualifying samples, and any sample that does not qualify resets it to 0.
     */
    public final class WeakNetDetector {
        public int fullSpeedDelayCount;
        public int fullSpeedLossCount;
        public int weakDelayCount;
        public int weakLossCount;

        public WeakNetDetector() {
        }

        /**
         * Runs two independent checks, a weak-network notice and a full-speed download prompt.
         * Their thresholds are read from config on every call, so config changes apply to the next
         * sample.
         */
        public final void checkWeakNetwork(@Nullable StatsSample statsSample) {
            if (statsSample.stats.parsed) {
                int weakDelayTimes = ConfigManager.instance.getInt("mini", "weak_toast_delay_time", 3);
                int weakDelay = ConfigManager.instance.getInt("mini", "weak_toast_delay", 100);
                int weakLossTimes = ConfigManager.instance.getInt("mini", "weak_toast_loss_time", 3);
                int weakLoss = ConfigManager.instance.getInt("mini", "weak_toast_loss", 1);
                // With the default config, an RTT above 100 ms in 3 consecutive checks, or a loss
                // rate above 1% in 3 consecutive checks, triggers the notice.
                this.weakDelayCount = statsSample.stats.rtt > weakDelay ? this.weakDelayCount + 1 : 0;
                this.weakLossCount = statsSample.stats.packetLossRate > weakLoss ? this.weakLossCount + 1 : 0;
                // Counters are reset before posting so the next sample does not trigger again at
                // once. The posted event also carries a callback that resets them a second time.
                if (this.weakDelayCount >= weakDelayTimes || this.weakLossCount >= weakLossTimes) {
                    this.weakDelayCount = 0;
                    this.weakLossCount = 0;
                    RtcStatsReporter.this.mainHandler.post(() -> {
                        NotifyCenter center = NotifyCenter.instance;
                        NetPoorHandler.NetPoorEvent event = new NetPoorHandler.NetPoorEvent(() -> {
                            this.weakDelayCount = 0;
                            this.weakLossCount = 0;
                        });
                        center.post(event);
                    });
                }
                int weakNetDuration = ConfigManager.instance.getInt("mini", "full_speed_download_weak_net_duration", 5);
                int weakNetDelay = ConfigManager.instance.getInt("mini", "full_speed_download_weak_net_delay_time", 65);
                int weakNetLoss = ConfigManager.instance.getInt("mini", "full_speed_download_weak_net_loss_size", 5);
                // Counts only on a network whose id is "WIFI". With the defaults, an RTT above 65
                // ms or a loss above 5% for 5 consecutive checks qualifies.
                this.fullSpeedDelayCount = statsSample.stats.rtt > weakNetDelay && "WIFI".equals(ExtFunctionsKt.getNetworkId()) ? this.fullSpeedDelayCount + 1 : 0;
                this.fullSpeedLossCount = statsSample.stats.packetLossRate > weakNetLoss && "WIFI".equals(ExtFunctionsKt.getNetworkId()) ? this.fullSpeedLossCount + 1 : 0;
                if (this.fullSpeedDelayCount >= weakNetDuration || this.fullSpeedLossCount >= weakNetDuration) {
                    // The prompt needs the download switch on, full speed enabled, the download
                    // incomplete and a package name configured. The package must also not be
                    // installed, and neither stored flag may be set.
                    if (ConfigManager.instance.getBoolean("mini", "download_office_switch", false) && ConfigManager.instance.isFullSpeedEnabled()
                            && !ConfigManager.instance.getBoolean("mini_store", "is_download_complete", false)
                            && !ConfigManager.instance.getString("mini", "apk_package", "").isEmpty()) {
                        if (!NetworkUtils.isAppInstalled(CGApp.getAppContext(), ConfigManager.instance.getString("mini", "apk_package", ""))
                                && !PrefsHelper.instance.getBoolean("has_show_full_speed_download_tip")
                                && !PrefsHelper.instance.getBoolean("has_enter_full_speed_download_mode")) {
                            // Setting this stored flag limits the tip to once while the preference
                            // is kept. The counters reset only when the tip is shown, so otherwise
                            // they keep growing and the check repeats on each call.
                            PrefsHelper.instance.putBoolean("has_show_full_speed_download_tip", true);
                            NotifyCenter center = NotifyCenter.instance;
                            NetNoticeMessage.TimedTip tip = new NetNoticeMessage.TimedTip(ExtFunctionsKt.getStringRes(R.string.general_full_speed_info_when_bad_network), 5000L);
                            center.post(tip);
                            center.post(new NetNoticeMessage.FullSpeedDownloadEvent());
                            this.fullSpeedDelayCount = 0;
                            this.fullSpeedLossCount = 0;
                        }
                    }
                }
            }
        }
    }

    public interface VideoInfoListener {
        void onVideoInfo(int width, int height, String codec);
    }

    /**
     * Returns true while a callback is still waiting for the first video frame.
     */
    @UiThread
    public final boolean applyCallbacks(StatsSample statsSample) {
        // A pending action takes priority, and the resolution listener is not checked until it has
        // fired. After the action runs this still returns true, so the next poll comes 100 ms
        // later and can then serve the listener.
        if (this.pendingAction != null) {
            if (statsSample.stats.fpsReceived <= 0) {
                return true;
            }
            // The field is cleared before the action runs, which makes it fire only once. A new
            // action set from inside the runnable is kept.
            Runnable runnable = this.pendingAction;
            this.pendingAction = null;
            if (runnable != null) {
                runnable.run();
            }
            return true;
        }
        if (this.resolutionListener != null) {
            String widthText = statsSample.stats.frameWidth;
            int width = 0;
            if (!TextUtils.isEmpty(widthText)) {
                try {
                    width = Integer.parseInt(widthText);
                } catch (NumberFormatException e) {
                    AppLog.error(e);
                    width = 0;
                }
            }
            // A missing, zero or unparseable width keeps the listener and keeps fast polling.
            if (width <= 0) {
                return true;
            }
            VideoInfoListener videoInfoListener = this.resolutionListener;
            this.resolutionListener = null;
            if (videoInfoListener != null) {
                String heightText = statsSample.stats.frameHeight;
                int height = 0;
                if (!TextUtils.isEmpty(heightText)) {
                    try {
                        height = Integer.parseInt(heightText);
                    } catch (NumberFormatException e) {
                        AppLog.error(e);
                        height = 0;
                    }
                }
                // VP8 maps to "vp8", H264 to "avc" and H265 to "hevc". Any other name, or none,
                // gives "".
                String codecName = statsSample.stats.codecName;
                String codec = "";
                if (!TextUtils.isEmpty(codecName)) {
                    switch (codecName) {
                        case "VP8":
                            codec = "vp8";
                            break;
                        case "H264":
                            codec = "avc";
                            break;
                        case "H265":
                            codec = "hevc";
                            break;
                        default:
                            break;
                    }
                }
                videoInfoListener.onVideoInfo(width, height, codec);
            }
        }
        return false;
    }

    /**
     * Main-thread step of the polling loop. An unparsed sample skips all processing but still
     * reschedules the next poll, unless the reporter has stopped.
     */
    public void processSample(StatsSample statsSample) {
        if (!this.running) {
            return;
        }
        boolean waiting = false;
        if (statsSample.stats.parsed) {
            waiting = applyCallbacks(statsSample);
            // The report gate uses stats time, but lastSample is replaced on every parsed sample.
            // During 100 ms polling the baseline can be under one second old, so buildReport's
            // whole-second gap is 0 and no rates are set.
            if (statsSample.stats.timestamp - this.lastReportTime >= 1000.0) {
                JSONObject report = statsSample.buildReport(this.runtimeRequest, this.lastSample);
                if (report != null) {
                    this.samplesBuffer.put(report);
                }
                this.lastReportTime = statsSample.stats.timestamp;
                this.weakNetDetector.checkWeakNetwork(statsSample);
            }
            this.lastSample = statsSample;
            notifyListeners(statsSample);
            // At one report per second of stats time, 60 entries are about a minute of data.
            if (this.samplesBuffer.length() >= 60) {
                flushSamples();
            }
        }
        // Removing callbacks first keeps at most one pending run, so the run() from start() and
        // the loop do not double the polling rate.
        this.mainHandler.removeCallbacks(this);
        this.mainHandler.postDelayed(this, waiting ? 100L : 1000L);
    }

    /**
     * Serializes the buffer and posts an upload task with the formatted report URL to the
     * reporter's handler. The buffer is replaced even when that handler is null, and those reports
     * are not posted.
     */
    public final void flushSamples() {
        if (this.samplesBuffer.length() > 0) {
            ReporterImpl reporter = ReporterHolder.getReporter();
            String body = this.samplesBuffer.toString();
            Handler handler = reporter.handler;
            if (handler != null) {
                handler.post(new ReportTask(reporter, body, ApiUrl.format("/report/rtc_stats"),
                        ApiUrl.format("/report/rtc_stats")));
            }
            this.samplesBuffer = new JSONArray();
        }
    }

    /**
     * The field is not nulled, so start() reuses the same observer instance.
     */
    public final void removePlayingObserver() {
        if (this.playingObserver != null) {
            ServiceRegistry.get(PlayingState.class).gamesPlaying.removeObserver(this.playingObserver);
        }
    }

    /**
     * Does nothing unless both a session and a ready request are given. The old observer is
     * removed before registering, so repeated start() calls do not stack observers. The final
     * run() starts the polling loop at once.
     */
    public final void start(RuntimeRequest request, @Nullable RtcSession client) {
        if (client != null && request != null && request.isReady()) {
            this.running = true;
            this.runtimeRequest = request;
            this.rtcClient = client;
            this.userId = ServiceRegistry.get(IAccountService.class).getUserId();
            removePlayingObserver();
            if (this.playingObserver == null) {
                this.playingObserver = playing -> {
                    String info = "";
                    if (playing != null) {
                        LockDetail lockDetail = playing.lockDetail;
                        if (lockDetail != null) {
                            info = ExtFunctionsKt.emptyToDefault(lockDetail.content, "");
                        }
                    }
                    this.lockInfo = info;
                };
            }
            ServiceRegistry.get(PlayingState.class).gamesPlaying.observeForever(this.playingObserver);
            // Benchmark config string from local prefs, which may be null. It is logged before
            // use.
            String benchmarkConfig = LocalStore.prefs.getString("generic_config_benchmark_config", null);
            AppLog.info("RenderStatistics", benchmarkConfig);
            RenderStatistics statistics = RenderStatistics.a();
            RenderStatistics.StatisticsStandard standard = new RenderStatistics.StatisticsStandard(benchmarkConfig);
            statistics.a = this;
            statistics.b = standard;
            run();
        }
    }

    /**
     * Clearing running first stops any poll in flight from posting. The pending run is cancelled,
     * the one-shots and observer are dropped, and the remaining reports are flushed.
     */
    public final void stop() {
        this.running = false;
        this.mainHandler.removeCallbacks(this);
        this.resolutionListener = null;
        this.pendingAction = null;
        removePlayingObserver();
        RenderStatistics.a().a = null;
        flushSamples();
    }

    /**
     * Called from the stats callback, off the main thread. It looks for frame width and height in
     * each ssrc report, and a "0" for either ends the whole method. A size that differs from the
     * last one pushed is sent as "W:H" through SimpleHttp's main handler; for example, 1920 and
     * 1080 give "1920:1080", and the same values later send nothing.
     */
    public final void updateVideoSize(@Nullable StatsReport[] reports) {
        if (reports == null) {
            return;
        }
        for (StatsReport report : reports) {
            StatsReport.Value[] values = report.values;
            if (values != null && values.length != 0 && "ssrc".equals(report.type)) {
                StatsReport.Value[] ssrcValues = report.values;
                String width = null;
                String height = null;
                for (StatsReport.Value value : ssrcValues) {
                    if ("googFrameHeightReceived".equals(value.name)) {
                        if ("0".equals(value.value)) {
                            return;
                        }
                        height = value.value;
                    } else if ("googFrameWidthReceived".equals(value.name)) {
                        if ("0".equals(value.value)) {
                            return;
                        }
                        width = value.value;
                    }
                    // Checked inside the value loop, so the size is handled as soon as both
                    // dimensions are seen. The loop then moves on to the next report.
                    if (height != null && width != null) {
                        if (this.lastWidth.equals(width) && this.lastHeight.equals(height)) {
                            break;
                        }
                        this.lastWidth = width;
                        this.lastHeight = height;
                        String size = Strings.concat(width, ":", height);
                        SimpleHttp http = SimpleHttp.INSTANCE;
                        Runnable runnable = () -> {
                            RtcSession client = this.rtcClient;
                            if (client != null) {
                                ((InputController) client).applyVideoChange(size);
                                AppLog.debug("apply video change", size);
                            }
                        };
                        http.mainHandler.post(runnable);
                        break;
                    }
                }
            }
        }
    }

    /**
     * One poll: requests stats on InputController.EXECUTOR with an observer that parses them, may
     * update the video size, and posts processSample to the main thread while running. With no
     * session it returns without polling, and since nothing reschedules, the loop stops.
     */
    @Override
    public final void run() {
        RtcSession client = this.rtcClient;
        if (client == null) {
            return;
        }
        StatsObserver observer = reports -> {
            StatsSample sample = new StatsSample(this);
            sample.parseReports(reports);
            Runnable runnable = () -> processSample(sample);
            RuntimeRequest request = this.runtimeRequest;
            if (request != null && request.pc) {
                updateVideoSize(reports);
            }
            if (this.running) {
                this.mainHandler.post(runnable);
            }
        };
        InputController controller = (InputController) client;
        InputController.EXECUTOR.execute(() -> controller.getStats(observer));
    }

    /**
     * Called on the main thread from processSample. Null entries are skipped.
     */
    public final void notifyListeners(StatsSample statsSample) {
        if (this.listeners.isEmpty()) {
            return;
        }
        for (StatsListener listener : this.listeners) {
            if (listener != null) {
                listener.onStats(statsSample);
            }
        }
    }

    /**
     * Returns 0 for an absent or non-Long value. For example, the Integer -1 that buildReport
     * writes for air_rtt reads back as 0.
     */
    public Long getLongProp(IRtcReporter.RtcProp rtcProp) {
        Object value = this.rtcValues.get(rtcProp);
        if (value instanceof Long) {
            return (Long) value;
        }
        return 0L;
    }

    @Deprecated
    public final void setGameCode(@Nullable String str) {
        // A null argument keeps the current value.
        if (str != null) {
            this.gameCode = str;
        }
    }

    /**
     * Null listeners are ignored, and a listener already in the set is not added twice.
     */
    public final void addListener(StatsListener listener) {
        if (listener != null) {
            this.listeners.add(listener);
        }
    }

    /**
     * The switch to 100 ms polling takes effect when the next sample is processed, not
     * immediately.
     */
    public final void setPendingAction(Runnable action) {
        this.pendingAction = action;
    }

    public final void setResolutionListener(VideoInfoListener listener) {
        this.resolutionListener = listener;
    }

    public final void removeListener(StatsListener listener) {
        if (listener != null) {
            this.listeners.remove(listener);
        }
    }
}
