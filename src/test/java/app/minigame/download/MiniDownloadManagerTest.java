/*
 * Exercises MiniDownloadManager's handler end to end under Robolectric. Each test builds a small
 * apk with aapt, serves it from a StubServer that ApiUrl points at, and drives the handler through
 * init, start, pause, resume and speed changes. A proxy listener turns every callback into a
 * string, and waitFor polls those strings while draining the main looper. The assertions check
 * callback order along with the downloaded bytes and the values kept in the mini_download_cache
 * and content_length_file preferences. The tests need aapt on the path and framework-res.apk under
 * /usr/share/android-framework-res.
 */
package app.minigame.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.netease.android.cloudgame.gaming.R;

import java.io.File;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.cloud.game.client.config.PrefsHelper;
import app.cloud.game.client.network.ApiUrl;
import app.cloud.game.client.service.ServiceRegistry;
import app.cloud.play.core.gaming.network.speed.BandwidthMeter;
import app.cloud.play.core.service.patch.download.PatchDownloadTask;
import stub.server.StubServer;

/** The full game's download against the stub server, with an apk that aapt makes per test. */
@RunWith(RobolectricTestRunner.class)
public class MiniDownloadManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each entry is the callback's name plus Arrays.toString of its arguments, such as "onPause[0,
     * 0]", or the bare name, such as "onResume", when there are none.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Object methods such as equals and hashCode go to the test instance, so the proxy acts as an
     * ordinary listener; every other call is recorded and returns null, whatever add answers.
     */
    private final MiniDownloadManager.DownloadListener recorder = (MiniDownloadManager.DownloadListener) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[]{MiniDownloadManager.DownloadListener.class}, (proxy, method, args) ->
                    method.getDeclaringClass() == Object.class ? method.invoke(this, args)
                            : events.add(method.getName() + (args == null ? "" : Arrays.toString(args))) ? null : null);
    private Context context;
    private StubServer server;
    private File apk;
    private MiniDownloadData info;
    private SharedPreferences cache;
    private MiniDownloadManager.MiniDownloadHandler handler;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        PrefsHelper.prefs = null;
        BandwidthMeter.update(0);
        info = MiniDownloadData.fromConfig();
        apk = makeApk(tmp.newFolder(), info.appId);
        server = StubServer.start(0, apk);
        ApiUrl.setBaseUrl(server.baseUrl());
        // Read again now that ApiUrl points at the stub server; the first read, made before the
        // server existed, only supplied appId as the apk's package name.
        info = MiniDownloadData.fromConfig();
        cache = context.getSharedPreferences("mini_download_cache", Context.MODE_PRIVATE);
        handler = newHandler();
    }

    @After
    public void tearDown() {
        handler.destroy();
        server.stop();
    }

    private MiniDownloadManager.MiniDownloadHandler newHandler() {
        // MiniDownloadHandler is an inner class, so each one needs its own enclosing
        // MiniDownloadManager; every handler reports to the same recorder.
        MiniDownloadManager.MiniDownloadHandler h = new MiniDownloadManager().new MiniDownloadHandler();
        h.addListener(recorder);
        return h;
    }

    /** Makes an apk of the package in dir (with 64 KB of assets), as aapt packs it. */
    public static File makeApk(File dir, String packageName) throws Exception {
        File assets = new File(dir, "assets");
        assets.mkdir();
        // The seeded padding gives the apk the same bytes on every run and makes it large enough
        // to span several progress steps.
        byte[] padding = new byte[64 * 1024];
        new Random(1).nextBytes(padding);
        Files.write(new File(assets, "padding").toPath(), padding);
        Files.write(new File(dir, "AndroidManifest.xml").toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                + packageName + "\" android:versionCode=\"1\" android:versionName=\"1.0\"/>").getBytes());
        File out = new File(dir, "game.apk");
        Process aapt = new ProcessBuilder("aapt", "package", "-M", dir + "/AndroidManifest.xml", "-A", assets.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", out.getPath()).inheritIO().start();
        assertEquals(0, aapt.waitFor());
        return out;
    }

    /**
     * Each round checks the condition, fails after 20 s, idles the main looper so callbacks posted
     * there run, then sleeps 5 ms; the timeout message lists the events so far.
     */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(5)) {
            assertTrue("timed out; events: " + events, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void waitFor(String event) throws InterruptedException {
        // Matches by prefix against all events so far, so an event recorded before this call also
        // counts.
        waitFor(() -> events.stream().anyMatch(e -> e.startsWith(event)));
    }

    /**
     * Returns the first argument of the first onProgress at or after index; for example,
     * "onProgress[40960, …]" yields 40960. Throws when there is no such event.
     */
    private long firstProgressAfter(int index) {
        String e = events.subList(index, events.size()).stream().filter(s -> s.startsWith("onProgress")).findFirst().get();
        return Long.parseLong(e.substring("onProgress[".length(), e.indexOf(',')));
    }

    private void saveCache(File file, long progress) {
        // Fakes the handler's record of an earlier download: the url, the offset reached and the
        // file's modification time.
        cache.edit().putString("url", info.url).putLong("progress", progress).putLong("last", file.lastModified()).apply();
    }

    @Test
    public void initTellsReadyWithSavedSizeOrInstalled() {
        // A length saved under the url comes back from init as totalSize without any download.
        context.getSharedPreferences("content_length_file", Context.MODE_PRIVATE).edit().putLong(info.url, 1234L).apply();
        handler.init(context, info);
        assertEquals(1234L, handler.totalSize);

        PackageInfo installed = new PackageInfo();
        installed.packageName = info.appId;
        // Once the package shows as installed, init and start each report onInstalled and no
        // engine is created.
        shadowOf(context.getPackageManager()).installPackage(installed);
        handler.init(context, info);
        handler.start(context, info, false, true);
        assertEquals(Arrays.asList("onReady", "onInstalled", "onInstalled"), events);
        assertNull(handler.engine);
    }

    @Test
    public void freshDownloadWritesChecksAndCompletes() throws Exception {
        // %032x keeps the leading zeros that BigInteger drops, giving the 32-digit lowercase hex
        // that the handler is expected to store under md5.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(apk.toPath()))));
        handler.start(context, new MiniDownloadData(info.url, info.appId, md5), false, true);
        waitFor("onComplete");

        assertTrue(events.get(0).startsWith("onStart") && events.get(1).startsWith("onProgress"));
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(handler.getApkFile().toPath()));
        assertTrue(handler.isDownloadComplete());
        assertEquals(apk.length(), cache.getLong("progress", 0));
        assertEquals(md5, cache.getString("md5", ""));
        assertEquals(apk.length(), context.getSharedPreferences("content_length_file", Context.MODE_PRIVATE).getLong(info.url, 0));

        // A forced new download over the finished file is not complete while it runs.
        BandwidthMeter.update(20000);
        handler.start(context, info, true, false);
        // Waits for the second onStart; the first came from the earlier download.
        waitFor(() -> events.stream().filter(e -> e.startsWith("onStart")).count() == 2);
        assertFalse(handler.isDownloadComplete());
    }

    @Test
    public void partialFileGoesOnFromSavedOffsetAndSavesEachPercent() throws Exception {
        byte[] bytes = Files.readAllBytes(apk.toPath());
        File file = handler.getApkFile();
        file.getParentFile().mkdirs();
        // Half the apk on disk, a matching record and a known total stand for an interrupted
        // download.
        Files.write(file.toPath(), Arrays.copyOf(bytes, bytes.length / 2));
        saveCache(file, bytes.length / 2);
        context.getSharedPreferences("content_length_file", Context.MODE_PRIVATE).edit().putLong(info.url, bytes.length).apply();
        List<Long> saved = new ArrayList<>();
        SharedPreferences.OnSharedPreferenceChangeListener onSave = (prefs, key) -> saved.add(prefs.getLong("progress", 0));
        cache.registerOnSharedPreferenceChangeListener(onSave);

        handler.init(context, info);
        handler.start(context, info, false, true);
        waitFor("onComplete");

        // A first progress past the halfway offset shows the download went on rather than starting
        // over.
        assertTrue(firstProgressAfter(0) > bytes.length / 2);
        assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
        // Expects more than two saves, the first past halfway and the second-to-last short of the
        // end, then a last save of exactly the full length.
        assertTrue(saved.toString(), saved.size() > 2 && saved.get(0) > bytes.length / 2 && saved.get(saved.size() - 2) < bytes.length);
        assertEquals((Long) (long) bytes.length, saved.get(saved.size() - 1));
        // Unregistering here also keeps onSave reachable for the whole test, since preferences
        // hold their listeners only weakly.
        cache.unregisterOnSharedPreferenceChangeListener(onSave);
    }

    @Test
    public void finishedFileMatchingRecordCompletesWithoutDownload() throws Exception {
        File file = handler.getApkFile();
        file.getParentFile().mkdirs();
        Files.copy(apk.toPath(), file.toPath());
        saveCache(file, apk.length());

        handler.start(context, info, false, true);
        waitFor("onComplete");
        // Exactly three events, ending in onComplete with onStart second, leave no room for an
        // onProgress, so no bytes were fetched.
        assertEquals(3, events.size());
        assertTrue(events.get(1).startsWith("onStart") && handler.isDownloadComplete());
    }

    @Test
    public void pauseSavesOffsetAndResumeGoesOn() throws Exception {
        BandwidthMeter.update(20000);
        handler.start(context, info, false, false);
        waitFor("onProgress");
        handler.pause();
        waitFor(() -> events.stream().filter(e -> e.startsWith("onPause")).count() == 2);
        // The saved offset lies strictly inside the apk and equals the length written to disk.
        long offset = cache.getLong("progress", 0);
        assertTrue(offset > 0 && offset < apk.length() && offset == handler.getApkFile().length());

        handler.setFullSpeedDownload(true);
        handler.resume();
        // Taken straight after resume, so onResume must already be recorded; otherwise indexOf
        // gives -1 and firstProgressAfter throws.
        int resumed = events.indexOf("onResume");
        waitFor("onComplete");
        // The first progress after resuming is one 8192-byte step past the saved offset; for
        // example, 16384 gives 24576.
        assertEquals(offset + 8192, firstProgressAfter(resumed));
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(handler.getApkFile().toPath()));
    }

    @Test
    public void fullSpeedSwitchesLiveLimitAndMeasuredShare() throws Exception {
        handler.start(context, info, false, true);
        // With start's last flag true, the limit is Long.MAX_VALUE as soon as start returns.
        assertEquals(Long.MAX_VALUE, handler.request.speedLimit);
        waitFor("onComplete");
        long measured = BandwidthMeter.getBandwidth();
        assertTrue(measured > 0);
        handler.setFullSpeedDownload(false);
        // Turning full speed off limits the download to 80% of the measured bandwidth, truncated;
        // for example, 10000 measured gives 8000.
        assertEquals((long) (measured * 0.8), handler.request.speedLimit);
        handler.setFullSpeedDownload(true);
        assertEquals(Long.MAX_VALUE, handler.request.speedLimit);
    }

    private void assertFails(String url, String appId, String md5, int code, int message) throws Exception {
        // A fresh handler per case, with events cleared, makes the last event this case's failure.
        MiniDownloadManager.MiniDownloadHandler h = newHandler();
        events.clear();
        h.start(context, new MiniDownloadData(url, appId, md5), true, true);
        waitFor("onFail");
        h.destroy();
        assertEquals("onFail[" + code + ", " + context.getString(message) + "]", events.get(events.size() - 1));
    }

    @Test
    public void failuresMapToCodesAndMessages() throws Exception {
        // Code 2 is for a missing file, 3 for a size the disk cannot hold, and 4 for a file that
        // is not an apk, an apk of another package or a wrong md5.
        assertFails(server.baseUrl() + "/missing.apk", info.appId, "", 2, R.string.enhance_upgrade_err_net_error);
        server.routes.put("/huge.apk", exchange -> {
            // Announces 2^50 bytes (about 1.1e15) and sends none, which must be reported as lack
            // of space.
            exchange.sendResponseHeaders(200, 1L << 50);
            exchange.close();
        });
        assertFails(server.baseUrl() + "/huge.apk", info.appId, "", 3, R.string.enhance_upgrade_err_no_space);
        File text = tmp.newFile();
        Files.write(text.toPath(), "no apk".getBytes());
        server.routes.put("/text.apk", StubServer.file(text));
        assertFails(server.baseUrl() + "/text.apk", info.appId, "", 4, R.string.enhance_upgrade_err_check_error);
        assertFails(info.url, "other.game", "", 4, R.string.enhance_upgrade_err_check_error);
        assertFails(info.url, info.appId, "0123456789abcdef0123456789abcdef", 4, R.string.enhance_upgrade_err_check_error);
    }

    @Test
    public void patchTaskTakesStartPauseResumeAndLimit() throws Exception {
        File patch = tmp.newFile();
        Files.write(patch.toPath(), new byte[64 * 1024]);
        server.routes.put("/mini/full_game.patch", StubServer.file(patch));
        PatchDownloadTask task = ServiceRegistry.get(PatchDownloadTask.class);
        // The ready flag and enablePatch send the download through the patch task instead of the
        // handler's own engine.
        PrefsHelper.instance.putBoolean("patch_mini_apk_ready", true);
        handler.enablePatch = true;
        handler.init(context, info);

        BandwidthMeter.update(20000);
        handler.setFullSpeedDownload(false);
        handler.start(context, info, false, false);
        // 20000 measured times 0.8 gives the 16000 limit on the patch task's request.
        assertEquals(16000L, task.engine.request.speedLimit);
        waitFor(() -> PrefsHelper.instance.getLong(context, "patch_progress") > 0);
        handler.pause();
        assertTrue(task.engine.request.paused);
        handler.setFullSpeedDownload(true);
        assertEquals(Long.MAX_VALUE, task.engine.request.speedLimit);
        handler.resume();
        waitFor(() -> PrefsHelper.instance.getLong(context, "patch_progress") == patch.length());
        // Only ready, pause and resume reach the listener; patch progress is followed through
        // PrefsHelper rather than onProgress.
        assertEquals(Arrays.asList("onReady", "onPause[0, 0]", "onResume"), events);
        assertNull(handler.engine);
    }
}
