/*
 * Robolectric tests that fix the observable behaviour of the top-level helpers in ExtFunctionsKt
 * by driving them with small, hand-built inputs. The areas covered are key-mapping lookup and
 * key-view placement, runtime and microphone lookup through contexts, router postcards, intent
 * dispatch, toasts, network id and WebRTC stats JSON, URIs, preference flags, spans, drawables,
 * click throttling, Glide header parsing, the default-argument shims and primitive conversions.
 * Most assertions gather several results with l and compare them with one list, so a single
 * failure prints every value. Several tests change static state such as networkId,
 * ActivityStack.enabled, Warehouse.routes, NotifyCenter registrations and AndroidVideoDecoder.A,
 * and only some of them restore it in a finally block.
 */
package app.util.ext;

import static app.util.ext.ExtFunctionsKt.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.Color;
import android.graphics.drawable.*;
import android.net.*;
import android.os.*;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.*;

import com.alibaba.android.arouter.core.AutowiredServiceImpl;
import com.alibaba.android.arouter.exception.NoRouteFoundException;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.enums.*;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.utils.DefaultLogger;
import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.engine.bitmap_recycle.*;
import com.client.game.core.activity.ActivityStack;
import com.client.game.core.gaming.input.*;
import com.client.game.core.gaming.input.keys.*;
import com.client.game.core.gaming.runtime.EmptyGamingRuntime;
import com.client.game.core.gaming.runtime.event.IntentEvent;
import com.client.game.core.service.api.base.RuntimeActivity;
import com.client.game.core.service.api.export.*;
import com.client.game.core.service.api.host.RuntimeHost;
import com.netease.android.cloudgame.commonui.R;
import com.netease.android.cloudgame.gaming.Input.virtualview.JoyPadBallView;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;
import com.netease.android.cloudgame.network.SimpleHttp;

import org.json.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import org.webrtc.*;

import java.io.*;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.*;

import app.cloud.game.client.notify.*;
import app.cloud.game.client.widget.dialog.CustomDialog;
import app.cloud.game.client.widget.dialog.DialogHelper;
import gaming.rtc.stats.*;
import rtc.InputController;

@RunWith(RobolectricTestRunner.class)
public class ExtFunctionsKtTest {
    /**
     * The Robolectric application, used as the plain context wherever a test needs no activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Arrays.asList compares element by element with equals, so boxed types must match. An
     * expected 3L only equals a Long result, never an Integer 3.
     */
    private static List<Object> l(Object... values) {
        return Arrays.asList(values);
    }

    /**
     * Every item sits at x=300, y=200. keyViewsGoIntoTheLayoutAtTheirItemsPosition checks that
     * each created view is centred on exactly that point.
     */
    private static KeyMappingItem item(String name, String display) {
        KeyMappingItem item = new KeyMappingItem();
        item.name = name;
        item.display = display;
        item.x = 300;
        item.y = 200;
        return item;
    }

    /** A context and runtime host that holds a runtime and a controller. */
    static class Source extends ContextWrapper implements RuntimeSource, RuntimeHost, GamingRuntime.RuntimeProvider {
        /**
         * One runtime instance per Source, so getRuntime results can be checked by equality
         * against this exact object.
         */
        final GamingRuntime runtime = new EmptyGamingRuntime();
        /**
         * Stays null until a test assigns it. With no controller, setMicrophoneMute is expected to
         * return false.
         */
        InputController controller;
        Source(Context base) { super(base); }
        public GamingRuntime get() { return runtime; }
        public InputController getController() { return controller; }
    }

    /**
     * getKeyMapping resolves a name to its table entry. keyNameOf and toWindowsKeyCode go the
     * other way from an Android key, and getKeyLabel picks the text shown on an item.
     */
    @Test
    public void keyMappingTableLabelsAndCodes() {
        KeyMappingView a = getKeyMapping("A"), div = getKeyMapping("Num/"), pad = getKeyMapping("button_y");
        // Expected values: "A" is type 0, code 65, display "a". "Num/" is type 0, code 111, with
        // display and subName both "/". "mouse_left" is type 2, "button_y" is type 10 with code 3,
        // and an unknown name gets type -1.
        assertEquals(l(0, 65, "a", 0, 111, "/", "/", 2, 10, 3, -1), l(a.type, a.code, a.display, div.type, div.code,
                div.display, div.subName, getKeyMapping("mouse_left").type, pad.type, pad.code, getKeyMapping("?").type));
        // Known names return the same cached entry on each call.
        assertSame(a, getKeyMapping("A"));
        // An unknown name yields a fresh object on each call, not a shared placeholder.
        assertNotSame(getKeyMapping("?"), getKeyMapping("?"));
        // An Android key's label and code are those of its entry in the table.
        Object[][] keys = {{29, 'a', "A"}, {8, '1', "1"}, {67, ' ', "Back"}, {142, ' ', "F12"}, {19, ' ', "\u2191"}, {115, ' ', "Caps"}};
        // Each row is {Android key code, typed char, table name}. For example, 29 with 'a' must
        // map to the "A" entry's display "a" and code 65.
        for (Object[] k : keys) {
            KeyMappingView entry = getKeyMapping((String) k[2]);
            assertEquals(l(entry.display, entry.code), l(keyNameOf((Integer) k[0], (Character) k[1]), toWindowsKeyCode((Integer) k[0], -1)));
        }
        // A key outside the table falls back to its own char as the name and to the caller's
        // default (7) as the code.
        assertEquals(l("x", 7), l(keyNameOf(999, 'x'), toWindowsKeyCode(999, 7)));
        // Rows are {item name, item display, expected label}. "combine" shows "Combo" unless the
        // item carries its own display, and an unknown name gives "".
        String[][] labels = {{"A", null, "A"}, {"wasd", null, "WASD wheel"}, {"button_ls", null, "LS"},
                {"button_lb", null, "LB"}, {"combine", null, "Combo"}, {"combine", "Q+E", "Q+E"}, {"?", null, ""}};
        for (String[] label : labels) {
            assertEquals(label[2], getKeyLabel(item(label[0], label[1])));
        }
    }

    /**
     * createKeyView picks a view class from the item name, adds the view to the layout and sets
     * its margins from the item position.
     */
    @Test
    public void keyViewsGoIntoTheLayoutAtTheirItemsPosition() {
        GamingKeyLayout layout = new GamingKeyLayout(app);
        Object[][] cases = {{"A", ButtonKeyView.class}, {"udlr", AnalogKeyView.class}, {"mouse_right", MouseKeyView.class},
                {"button_lt", GamepadButtonView.class}, {"game_pad_left", JoyPadBallView.class},
                {"game_pad_dpad", DpadKeyView.class}, {"combine", ComboKeyView.class}};
        for (Object[] c : cases) {
            KeyView key = createKeyView(layout, item((String) c[0], null), false, true, layout);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) key.getLayoutParams();
            // The centre is rebuilt from the margins. For example, leftMargin + width/2 must equal
            // 300. The activated state follows the fourth argument, which is true here.
            assertEquals(l(c[1], layout, 300, 200, true), l(key.getClass(), key.getParent(),
                    lp.leftMargin + lp.width / 2, lp.topMargin + lp.height / 2, key.isActivated()));
        }
        assertFalse(createKeyView(layout, item("B", null), false, false, layout).isActivated());
        // An unknown name gives null, and no view is expected for it.
        assertNull(createKeyView(layout, item("?", null), false, false, layout));
        // Two extra children are added after the existing ones. The new key view ends up at
        // count+1, just after the OverlayView and ahead of the plain View, not at the end.
        int count = layout.getChildCount();
        layout.addView(new OverlayView(app));
        layout.addView(new View(app));
        KeyView slot = createKeyView(layout, item("wheel", null), false, false, layout);
        assertEquals(count + 1, layout.indexOfChild(slot));

        View view = new View(app);
        // While the view is detached, the zoom has no effect and the scale stays at 1.
        applyZoomLevel(view, 10);
        assertEquals(1f, view.getScaleX(), 0);
        // Once the view is an activity's content, level 10 scales it to 2.246.
        Robolectric.setupActivity(Activity.class).setContentView(view);
        applyZoomLevel(view, 10);
        assertEquals(2.246f, view.getScaleY(), 1e-4);
        // postUpdate is posted, so nothing changes until the main looper is idled. Afterwards,
        // level 11 leaves the X scale at 1.
        postUpdate(view, 11);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1f, view.getScaleX(), 1e-4);
    }

    /**
     * getRuntime looks through an activity's host, a RuntimeSource itself, or one wrapper layer.
     * The microphone helpers need both a controller that accepts the mute and the RECORD_AUDIO
     * permission.
     */
    @Test
    public void runtimeAndMicrophone() {
        Source source = new Source(app);
        RuntimeActivity activity = Robolectric.setupActivity(RuntimeActivity.class);
        activity.host = source;
        assertEquals(l(source.runtime, source.runtime, source.runtime),
                l(getRuntime(activity), getRuntime(source), getRuntime(new ContextWrapper(source))));
        // Two wrapper layers are too deep, and the lookup throws instead of unwrapping further.
        assertThrows(IllegalArgumentException.class, () -> getRuntime(new ContextWrapper(new ContextWrapper(source))));
        activity.host = null;
        // With no host, an EmptyGamingRuntime is returned and the activity is finished.
        assertTrue(getRuntime(activity) instanceof EmptyGamingRuntime && activity.isFinishing());

        SharedPreferences prefs = app.getSharedPreferences("gaming_keyboard_shortcut", 0);
        // No controller and no permission, so both calls must be false. Because the first is
        // false, || still evaluates the second.
        assertFalse(canRecordAudio(source) || setMicrophoneMute(source, false));
        source.controller = new InputController() {
            @Override public boolean setMute(boolean mute) { return false; }
        };
        // The controller refuses the mute, so the call fails and nothing is written to the
        // preferences.
        assertFalse(setMicrophoneMute(source, false) || prefs.contains("microphone_mute"));
        source.controller = new InputController();
        assertTrue(setMicrophoneMute(source, false));
        // The getBoolean default is true, so reading false proves that microphone_mute was stored.
        // Recording still needs the permission.
        assertFalse(prefs.getBoolean("microphone_mute", true) || canRecordAudio(source));
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO");
        assertTrue(canRecordAudio(source));
    }

    @Test
    public void routerResolvesRegisteredRoutes() {
        ARouter.logger = new DefaultLogger(); // as ARouter.init sets it
        // Registering the default routes also sets the routerInitialized flag.
        registerDefaultRouters();
        assertTrue(routerInitialized);
        Postcard first = new Postcard("/arouter/service/autowired", "arouter"), second = new Postcard("/arouter/service/autowired", "arouter");
        routePostcard(first);
        routePostcard(second);
        // The autowired service path resolves to AutowiredServiceImpl and is marked green channel.
        assertEquals(l(AutowiredServiceImpl.class, true), l(first.getDestination(), first.isGreenChannel()));
        // Two postcards for the same provider share a single provider instance.
        assertSame(first.getProvider(), second.getProvider());
        // An unknown path throws, both in a known group and in a group with no routes at all.
        assertThrows(NoRouteFoundException.class, () -> routePostcard(new Postcard("/arouter/none", "arouter")));
        assertThrows(NoRouteFoundException.class, () -> routePostcard(new Postcard("/x/y", "x")));

        // Declared parameter types for the test route: n as INT, on as BOOLEAN and bad as LONG.
        // The URI query is converted to these types.
        Map<String, Integer> params = new HashMap<>();
        params.put("n", TypeKind.INT.ordinal());
        params.put("on", TypeKind.BOOLEAN.ordinal());
        params.put("bad", TypeKind.LONG.ordinal());
        // The route goes straight into the shared Warehouse table and stays there after the test.
        Warehouse.routes.put("/t/a", RouteMeta.build(RouteType.ACTIVITY, Activity.class, "/t/a", "t", params, -1, 0));
        Postcard typed = new Postcard("/t/a", "t", Uri.parse("app://h/t/a?n=5&on=true&bad=z&other=1"), null);
        routePostcard(typed);
        Bundle extras = typed.getExtras();
        // n becomes 5 and on becomes true. bad="z" does not parse as a long, so it is left out,
        // and the undeclared other is ignored. The string array under that key has three entries,
        // and an activity route is not green channel.
        assertEquals(l(5, true, false, false, 3, false), l(extras.get("n"), extras.get("on"), extras.containsKey("bad"),
                extras.containsKey("other"), extras.getStringArray("wmHzgD4lOj5o4241").length, typed.isGreenChannel()));
    }

    /**
     * Registered with NotifyCenter by the test below. It marks an IntentEvent as handled only when
     * the intent carries an action.
     */
    @InitHandler
    void onIntent(IntentEvent event) {
        event.startActivityChecked = event.intent.getAction() != null;
    }

    @Test
    public void startActivityCheckedLeavesHandledIntentsToTheirHandler() {
        // Unregistering in finally keeps this handler from seeing intents sent by later tests.
        NotifyCenter.instance.register(this);
        try {
            // The handler claims an intent with an action, so the result is true and no activity
            // is started.
            assertTrue(startActivityChecked(app, new Intent("handled")));
            assertNull(shadowOf(app).getNextStartedActivity());
            Intent plain = new Intent().setClassName(app, "x.Y").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // An intent with no action is not claimed. It is started as the very same object, and
            // the result is false.
            assertFalse(startActivityChecked(app, plain));
            assertSame(plain, shadowOf(app).getNextStartedActivity());
        } finally {
            NotifyCenter.instance.unregister(this);
        }
    }

    /**
     * Reads the text of a view inside the latest toast's custom layout, found by its id.
     */
    private static String toastText(int id) {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(id)).getText().toString();
    }

    @Test
    public void toastsShowTheirLayoutOnlyWhileEnabled() {
        showToast("hi");
        // Plain toasts use the main text view and gravity 17, which is Gravity.CENTER.
        assertEquals(l("hi", 17), l(toastText(R.id.enhance_toast_view_text), ShadowToast.getLatestToast().getGravity()));
        showErrorToast("bad");
        // Error and success toasts write into the status text view. A string resource is resolved
        // first, here to "RS".
        assertEquals("bad", toastText(R.id.enhance_toast_view_status_text));
        showSuccessToastRes(R.string.gaming_key_selector_btn_rs);
        assertEquals("RS", toastText(R.id.enhance_toast_view_status_text));
        // ActivityStack.enabled is static, so it is restored in finally to keep other tests
        // unaffected.
        ActivityStack.enabled = false;
        try {
            ShadowToast.reset();
            showToast("x");
            showSuccessToastRes(R.string.gaming_key_selector_btn_rs);
            // While disabled, neither plain nor resource toasts are shown.
            assertEquals(0, ShadowToast.shownToastCount());
        } finally {
            ActivityStack.enabled = true;
        }
    }

    @Test
    public void statsJsonAndNetworkId() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clears the static cache so a value from an earlier test cannot satisfy the checks below.
        networkId = null;
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network, the id is the empty string.
        assertEquals("", getNetworkId());
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI"); // the platform names the type; the shadow does not
        shadowOf(cm).setActiveNetworkInfo(wifi);
        assertEquals("WIFI", getNetworkId());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("WIFI", getNetworkId()); // kept once known

        // The decoder name read into the stats output is a static, set here and not reset
        // afterwards.
        AndroidVideoDecoder.A = "dec";
        Map<String, RTCStats> map = new LinkedHashMap<>();
        map.put("1", new RTCStats(1, "candidate-pair", Collections.singletonMap("currentRoundTripTime", 0.02)));
        map.put("2", new RTCStats(1, "track", Collections.singletonMap("trackIdentifier", "audio")));
        map.put("3", new RTCStats(1234567, "inbound-rtp", Collections.singletonMap("mediaType", "video")));
        JSONArray json = new JSONArray(rtcStatsToJson(new RTCStatsReport(map)));
        // The audio track entry is dropped, and two entries are appended: the decoder name and the
        // network id. The inbound-rtp timestamp 1234567 comes out as 1234, so it is divided by
        // 1000 and truncated.
        assertEquals(l(4, 0.02, 1234, "dec", "WIFI"), l(json.length(), json.getJSONObject(0).get("currentRoundTripTime"),
                json.getJSONObject(1).get("timestamp"), json.getJSONObject(2).get("id"), json.getJSONObject(3).get("id")));
        // Even a null report yields the two appended entries.
        assertEquals(2, new JSONArray(rtcStatsToJson(null)).length());

        StatsReport.Value rtt = new StatsReport.Value("googRtt", "20"), other = new StatsReport.Value("x", "1");
        json = new JSONArray(statsReportsToJson(new StatsReport[]{
                new StatsReport("googCandidatePair", 5, new StatsReport.Value[]{rtt, other}),
                new StatsReport("ssrc", 6, new StatsReport.Value[]{new StatsReport.Value("mediaType", "audio")}),
                new StatsReport("ssrc", 7, new StatsReport.Value[]{new StatsReport.Value("mediaType", "video"), other})}));
        // googCandidatePair keeps only googRtt, so x is dropped there. The audio ssrc report is
        // left out entirely, while the video ssrc keeps all its values. Timestamps here pass
        // through unchanged.
        assertEquals("[{\"type\":\"googCandidatePair\",\"timestamp\":5,\"googRtt\":\"20\"},"
                + "{\"type\":\"ssrc\",\"timestamp\":7,\"mediaType\":\"video\",\"x\":\"1\"}]", json.toString());
    }

    @Test
    public void uriPathsAndQueries() {
        assertEquals("/sdcard/a.txt", getPathFromUri(Uri.parse("file:///sdcard/a.txt")));
        // Only file URIs give a path, and others give null.
        assertNull(getPathFromUri(Uri.parse("http://h/a")));
        Map<String, String> q = getQueryParams(Uri.parse("app://h/p?a=1&b&=x&a=%20z&c=2&"));
        // A later a overrides the earlier one and is percent-decoded to " z". A bare b maps to "",
        // while the empty key "=x" and the trailing & are skipped. Keys keep their first-seen
        // order.
        assertEquals("{a= z, b=, c=2}", q.toString());
        // The returned map is read-only.
        assertThrows(UnsupportedOperationException.class, () -> q.put("d", "1"));
        assertTrue(getQueryParams(Uri.parse("app://h/p")).isEmpty());
    }

    @Test
    public void prefsFlags() {
        // Key names are shown by default. A null context reads as not shown.
        assertTrue(isKeyNameShown(app));
        setKeyNameShow(app, false);
        assertFalse(isKeyNameShown(app) || isKeyNameShown(null));
        setMobileHideFloatingBall(app, true);
        assertTrue(isHideFloatingBall(app));
    }

    /**
     * Highlight spans use the default_highlight_color resource unless another color is given.
     */
    @Test
    public void spansAndHighlights() {
        int color = app.getResources().getColor(R.color.default_highlight_color);
        ForegroundColorSpan[] spans = highlightAll("aaa", "aa", "", null).getSpans(0, 3, ForegroundColorSpan.class);
        // These arguments give two spans on "aaa", both in the default highlight color.
        assertEquals(l(2, color), l(spans.length, spans[0].getForegroundColor()));
        // Ten single-letter matches yield only six spans.
        assertEquals(6, highlightAll("aaaaaaaaaa", "a").getSpans(0, 10, ForegroundColorSpan.class).length);
        SpannableStringBuilder sb = createColoredSpan("hello", 1, 3, Color.RED);
        ForegroundColorSpan span = sb.getSpans(0, 5, ForegroundColorSpan.class)[0];
        // The third argument is a length, so start 1 with length 3 ends at 4.
        assertEquals(l(1, 4), l(sb.getSpanStart(span), sb.getSpanEnd(span)));
    }

    @Test
    public void drawableRadii() {
        GradientDrawable shape = new GradientDrawable();
        assertSame(shape, setDrawableCornerRadii(shape, 1, 2, 3, 4));
        // Each of the four values becomes an x/y pair for one corner. The result fills
        // GradientDrawable's eight-float radii array in order.
        assertArrayEquals(new float[]{1, 1, 2, 2, 3, 3, 4, 4}, shape.getCornerRadii(), 0);
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[0], new GradientDrawable());
        setDrawableCornerRadii(states, 5, 5, 5, 5);
        // For a StateListDrawable, the radii are applied to its child GradientDrawable.
        assertEquals(5, ((GradientDrawable) states.getStateDrawable(0)).getCornerRadii()[7], 0);
    }

    /**
     * setFastClickListener ignores a click that arrives within the throttle interval of the last
     * accepted one.
     */
    @Test
    public void fastClickDropsRepeatsWithinTheInterval() {
        View view = new View(app);
        int[] clicks = {0};
        setFastClickListener(view, v -> clicks[0]++);
        view.performClick();
        // The second click comes at once, so it is dropped, and the count stays 1.
        view.performClick();
        // After 600 ms the next click counts again, bringing the total to 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
        setFastClickAction(view, v -> {
            clicks[0] += 10;
            return kotlin.Unit.INSTANCE;
        });
        view.performClick();
        // The click after setFastClickAction adds nothing, because it would have added 10. The
        // total of 2 is one click from the first pair and one after the wait.
        assertEquals(2, clicks[0]);
    }

    /** A header parser that notes the first byte it reads, reads two more, and answers. */
    private static ImageHeaderParser parser(List<Integer> seen, int orientation, ImageType type) {
        // Each call consumes three bytes, so a helper that did not rewind the stream would show
        // the next parser a later first byte.
        return (ImageHeaderParser) Proxy.newProxyInstance(ImageHeaderParser.class.getClassLoader(), new Class<?>[]{ImageHeaderParser.class}, (p, m, args) -> {
            seen.add(((InputStream) args[0]).read());
            ((InputStream) args[0]).read(new byte[2]);
            // getType gets the given type, and every other method gets the orientation.
            return m.getName().equals("getType") ? type : orientation;
        });
    }

    /**
     * A parser answering -1 or UNKNOWN passes the turn to the next one, and the first real answer
     * stops the search.
     */
    @Test
    public void glideHeaderHelpersAskEachParserFromTheStart() {
        ArrayPool pool = new LruArrayPool();
        List<Integer> seen = new ArrayList<>();
        List<ImageHeaderParser> parsers = Arrays.asList(parser(seen, -1, ImageType.UNKNOWN), parser(seen, 6, ImageType.JPEG), parser(seen, 3, ImageType.PNG));
        // This stream refuses mark/reset, so rereading it from the start depends on the helper,
        // not the stream.
        InputStream noMark = new FilterInputStream(new ByteArrayInputStream(new byte[]{9, 8, 7, 6})) {
            @Override public boolean markSupported() { return false; }
        };
        assertEquals(6, getImageOrientation(parsers, noMark, pool));
        assertEquals(ImageType.JPEG, getImageType(parsers, new ByteArrayInputStream(new byte[]{5, 8, 7}), pool));
        // Each call asked two parsers, and both saw byte 0 (9 and 5). The third parser was never
        // asked, because the JPEG parser answered first.
        assertEquals(l(9, 9, 5, 5), seen);
        // A null stream gives -1 and UNKNOWN.
        assertEquals(l(-1, ImageType.UNKNOWN), l(getImageOrientation(parsers, null, pool), getImageType(parsers, null, pool)));
    }

    @Test
    public void defaultShims() throws Exception {
        JSONObject obj = new JSONObject("{\"k\":\"v\",\"n\":null}");
        // With these masks, "k" gives "v" and a JSON null gives "". The missing key with fallback
        // "x" and mask 0 gives null.
        assertEquals(l("v", "", null), l(optStringOrEmpty(obj, "k", null, 2, null), optStringOrEmpty(obj, "n", null, 2, null),
                optStringOrEmpty(obj, "missing", "x", 0, null)));
        List<Object> calls = new ArrayList<>();
        HttpRequest request = new HttpRequest() {
            public void execute(SimpleHttp.Callback callback, SimpleHttp.Listener listener) { calls.add(callback); }
            public void setFlag(RequestOption option, boolean value) { calls.add(value); }
        };
        SimpleHttp.Callback<Object> callback = response -> { };
        // Mask 1 sends null in place of the callback, and mask 0 sends the callback itself. Both
        // are recorded by execute.
        callWithDefaults(request, callback, null, 1, null);
        callWithDefaults(request, callback, null, 0, null);
        // Mask 2 sends false whatever value is given, and mask 0 sends true.
        setFlagWithDefaults(request, null, true, 2, null);
        setFlagWithDefaults(request, null, true, 0, null);
        Activity activity = Robolectric.setupActivity(Activity.class);
        for (int i : new int[]{4, 0}) {
            // The dialog shows the message either way. Only the mask-0 round runs the given
            // positive action, so "ok" is recorded once.
            showWithDefaults(DialogHelper.instance, activity, "T" + i, () -> calls.add("ok"), () -> calls.add("no"), i, null);
            CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
            assertEquals("T" + i, dialog.message);
            dialog.findViewById(R.id.custom_dialog_positive).performClick();
            // Idling runs whatever the positive click posted before the next dialog is opened.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(l(null, callback, false, true, "ok"), calls);
    }

    @Test
    public void jsonStringsAndUrls() {
        // null becomes "null" and a String is returned as is. Collections are joined without
        // quoting elements, as in "[1,a]", while a map becomes JSON.
        assertEquals(l("null", "s", "[]", "[1,a]", "{\"k\":1}"), l(toJsonString(null), toJsonString("s"),
                toJsonString(new ArrayList<>()), toJsonString(l(1, "a")), toJsonString(Collections.singletonMap("k", 1))));
        HashMap<String, Object> params = new HashMap<>();
        // With no parameters, the result is prefix, path, then the class's toString. Parameters
        // add a query of key=value before that suffix.
        assertEquals("p/api" + String.class, buildUrl("api", "p/", String.class, params));
        params.put("a", l(1));
        assertEquals("p/api?a=[1]" + String.class, buildUrl("api", "p/", String.class, params));
    }

    @Test
    public void primitiveHelpers() throws Exception {
        // The string's bytes are padded with zeros up to the length, or cut short to it.
        assertArrayEquals(new byte[]{97, 98, 0, 0}, toFixedByteArray("ab", 4));
        assertArrayEquals(new byte[]{97}, toFixedByteArray("ab", 1));
        // Doubles are truncated, so 3.9 gives 3. Numeric strings parse, while an unparsable string
        // or null gives the fallback.
        assertEquals(l(3, 12, 7, 5, 3L, 0L, 9L), l(toIntOr(3.9, 0), toIntOr("12", 0), toIntOr("x", 7), toIntOr(null, 5),
                toLongFallback(3.9, 0), toLongOrZero("x"), toLongFallback(null, 9)));
        // formatDecimal keeps at most two decimals and drops a zero fraction. lerp(10, 20, 0.25)
        // is 10 + 10*0.25 = 12.5.
        assertEquals(l("3.14", "2", "12", 12.5f), l(formatDecimal(3.14159), formatDecimal(2.0), formatTime(12, "'"), lerp(10, 20, 0.25f)));
        // 4098 is 4096|2, two set flags, which map to 3. The six values together map to 63, one
        // bit each.
        assertEquals(l(3, 63), l(convertFlags(4098), convertFlags(2 | 4096 | 1 | 2097152 | 1048576 | 4194304)));
        // Two empty strings do not count as equal, while null and "" do count as equal.
        assertEquals(l(false, true, "d", "", 0), l(equalsNonEmpty("", ""), equalsNullSafe(null, ""), emptyToDefault("", "d"),
                nullToEmpty(null), unboxOrZero(null)));
        // 512x384 passes. Width 513 fails, and so does Integer.MIN_VALUE.
        assertTrue(isSizeValid(512, 384) && !isSizeValid(513, 1) && !isSizeValid(Integer.MIN_VALUE, 1));
        // A proxied call without arguments gets a null array and is forwarded as it is.
        assertEquals("nm".hashCode(), invokeToastSafely("nm", null, Object.class.getMethod("hashCode"), null));
    }
}
