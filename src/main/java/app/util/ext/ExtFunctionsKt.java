package app.util.ext;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.Dimension;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.StyleableRes;
import androidx.annotation.UiThread;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.TintTypedArray;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.exception.HandlerException;
import com.alibaba.android.arouter.exception.NoRouteFoundException;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.enums.TypeKind;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IInterceptorGroup;
import com.alibaba.android.arouter.facade.template.IProvider;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.utils.ClassUtils;
import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.google.android.material.circularreveal.CircularRevealWidget;
import com.google.android.material.shape.CornerFamily;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.CutCornerTreatment;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.RoundedCornerTreatment;
import com.google.gson.Gson;
import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.gaming.Input.virtualview.JoyPadBallView;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.export.interfaces.ConfigKey;
import com.netease.android.cloudgame.plugin.export.interfaces.LoginImpl;

import com.client.game.core.activity.ActivityStack;
import rtc.InputController;
import com.client.game.core.gaming.input.GamingKeyLayout;
import com.client.game.core.gaming.input.KeyLayoutUtil;
import com.client.game.core.gaming.input.KeyMappingView;
import com.client.game.core.gaming.input.keys.AnalogKeyView;
import com.client.game.core.gaming.input.keys.ButtonKeyView;
import com.client.game.core.gaming.input.keys.ComboKeyView;
import com.client.game.core.gaming.input.keys.DpadKeyView;
import com.client.game.core.gaming.input.keys.EditableView;
import com.client.game.core.gaming.input.keys.GamepadButtonView;
import com.client.game.core.gaming.input.keys.KeyLayoutHost;
import com.client.game.core.gaming.input.keys.KeyView;
import com.client.game.core.gaming.input.keys.MouseKeyView;
import com.client.game.core.gaming.input.keys.OverlayView;
import com.client.game.core.gaming.input.keys.SlotKeyView;
import com.client.game.core.gaming.runtime.EmptyGamingRuntime;
import gaming.rtc.stats.GamingRuntime;
import gaming.rtc.stats.RuntimeSource;
import com.client.game.core.gaming.runtime.event.IntentEvent;
import app.cloud.game.client.log.AppLog;
import app.cloud.game.client.notify.NotifyCenter;
import app.cloud.game.client.report.ReporterHolder;
import app.cloud.game.client.service.ServiceRegistry;
import com.client.game.core.service.api.base.RuntimeActivity;
import com.client.game.core.service.api.export.AppService;
import app.cloud.game.client.widget.dialog.DialogHelper;
import com.client.game.core.service.api.export.HttpRequest;
import com.client.game.core.service.api.export.PermissionService;
import com.client.game.core.service.api.export.RequestOption;
import com.client.game.core.service.api.host.RuntimeHost;
import com.client.game.core.toast.SafeToastContext;
import app.cloud.game.client.util.Action;
import util.DeviceUtil;
import com.client.game.core.util.FastClickAction;
import com.client.game.core.util.FastClickListener;
import com.client.game.core.util.PostUpdateRunnable;
import com.tools.outline.text.StringBuilders;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AndroidVideoDecoder;
import org.webrtc.RTCStats;
import org.webrtc.RTCStatsReport;
import org.webrtc.StatsReport;

/**
 * The RequiresApi(21) annotation lets lint flag callers that can run below API level 21. Every
 * member is static, and the fields below are process-wide mutable state shared by all callers.
 */
@RequiresApi(21)
public class ExtFunctionsKt {
    /**
     * Application context stored by initRouter and handed to each IProvider's init in
     * routePostcard, so providers only get a non-null context once initRouter has run.
     */
    public static Context appContext;
    /**
     * Executor passed to initRouter and stored next to appContext.
     */
    public static ThreadPoolExecutor routerExecutor;
    /**
     * Set to false by registerDefaultRouters and back to true by markRouterInitialized when any
     * hard-coded route class loads; initRouter reads it to decide whether to skip the name scan of
     * the routes package.
     */
    public static boolean routerInitialized;
    /**
     * Version name and code captured by isVersionChanged when they differ from the cached ones,
     * then written by saveRouterVersion; they stay null and 0 until a change is seen, and
     * saveRouterVersion writes nothing in that state.
     */
    public static String routerVersionName;
    public static int routerVersionCode;
    /**
     * Key table built by the first getKeyMapping call and kept for the rest of the process;
     * entries are keyed by the label or setting name given to the put helpers.
     */
    public static HashMap<String, KeyMappingView> keyMappingMap;
    public static Boolean cachedFlag;
    /**
     * Cached device id that rtcStatsToJson sends as the network entry id; getNetworkId refills it
     * while it is empty.
     */
    public static String networkId;

    /**
     * Looks a name up in the key table, filling the table on the first call while keyMappingMap is
     * null; later calls only read it. Keyboard keys go through putKeyboardEntry, numpad operators
     * through putComboEntry, mouse and stick settings through putMouseEntry and gamepad buttons
     * through putGamepadEntry, and each helper fills the KeyMappingView constructor with a
     * different layout. Because the map is keyed by name, a repeated name would keep only the last
     * entry.
     */
    public static KeyMappingView getKeyMapping(String name) {
        if (keyMappingMap == null) {
            keyMappingMap = new HashMap<>();
            // Keyboard entries take the form (label, key code, text). The codes are the ones
            // toWindowsKeyCode produces, for example A is 65 and F1 is 112.
            putKeyboardEntry(keyMappingMap, "Esc", 27, "Escape");
            putKeyboardEntry(keyMappingMap, "F1", 112, "F1");
            putKeyboardEntry(keyMappingMap, "F2", 113, "F2");
            putKeyboardEntry(keyMappingMap, "F3", 114, "F3");
            putKeyboardEntry(keyMappingMap, "F4", 115, "F4");
            putKeyboardEntry(keyMappingMap, "F5", 116, "F5");
            putKeyboardEntry(keyMappingMap, "F6", 117, "F6");
            putKeyboardEntry(keyMappingMap, "F7", 118, "F7");
            putKeyboardEntry(keyMappingMap, "F8", 119, "F8");
            putKeyboardEntry(keyMappingMap, "F9", 120, "F9");
            putKeyboardEntry(keyMappingMap, "F10", 121, "F10");
            putKeyboardEntry(keyMappingMap, "F11", 122, "F11");
            putKeyboardEntry(keyMappingMap, "F12", 123, "F12");
            putKeyboardEntry(keyMappingMap, "~", 192, "`");
            putKeyboardEntry(keyMappingMap, "1", 49, "1");
            putKeyboardEntry(keyMappingMap, "2", 50, "2");
            putKeyboardEntry(keyMappingMap, "3", 51, "3");
            putKeyboardEntry(keyMappingMap, "4", 52, "4");
            putKeyboardEntry(keyMappingMap, "5", 53, "5");
            putKeyboardEntry(keyMappingMap, "6", 54, "6");
            putKeyboardEntry(keyMappingMap, "7", 55, "7");
            putKeyboardEntry(keyMappingMap, "8", 56, "8");
            putKeyboardEntry(keyMappingMap, "9", 57, "9");
            putKeyboardEntry(keyMappingMap, "0", 48, "0");
            putKeyboardEntry(keyMappingMap, "-", 189, "-");
            putKeyboardEntry(keyMappingMap, "=", 187, "=");
            putKeyboardEntry(keyMappingMap, "Back", 8, "Backspace");
            putKeyboardEntry(keyMappingMap, "Tab", 9, "Tab");
            putKeyboardEntry(keyMappingMap, "Q", 81, "q");
            putKeyboardEntry(keyMappingMap, "W", 87, "w");
            putKeyboardEntry(keyMappingMap, "E", 69, "e");
            putKeyboardEntry(keyMappingMap, "R", 82, "r");
            putKeyboardEntry(keyMappingMap, "T", 84, "t");
            putKeyboardEntry(keyMappingMap, "Y", 89, "y");
            putKeyboardEntry(keyMappingMap, "U", 85, "u");
            putKeyboardEntry(keyMappingMap, "I", 73, "i");
            putKeyboardEntry(keyMappingMap, "O", 79, "o");
            putKeyboardEntry(keyMappingMap, "P", 80, "p");
            putKeyboardEntry(keyMappingMap, "[", 219, "[");
            putKeyboardEntry(keyMappingMap, "]", 221, "]");
            putKeyboardEntry(keyMappingMap, "\\", 220, "\\");
            putKeyboardEntry(keyMappingMap, "Caps", 20, "CapsLock");
            putKeyboardEntry(keyMappingMap, "A", 65, "a");
            putKeyboardEntry(keyMappingMap, "S", 83, "s");
            putKeyboardEntry(keyMappingMap, "D", 68, "d");
            putKeyboardEntry(keyMappingMap, "F", 70, "f");
            putKeyboardEntry(keyMappingMap, "G", 71, "g");
            putKeyboardEntry(keyMappingMap, "H", 72, "h");
            putKeyboardEntry(keyMappingMap, "J", 74, "j");
            putKeyboardEntry(keyMappingMap, "K", 75, "k");
            putKeyboardEntry(keyMappingMap, "L", 76, "l");
            putKeyboardEntry(keyMappingMap, ";", 186, ";");
            putKeyboardEntry(keyMappingMap, "'", 222, "'");
            putKeyboardEntry(keyMappingMap, "Enter", 13, "Enter");
            putKeyboardEntry(keyMappingMap, "Shift", 16, "Shift");
            putKeyboardEntry(keyMappingMap, "Z", 90, "z");
            putKeyboardEntry(keyMappingMap, "X", 88, "x");
            putKeyboardEntry(keyMappingMap, "C", 67, "c");
            putKeyboardEntry(keyMappingMap, "V", 86, "v");
            putKeyboardEntry(keyMappingMap, "B", 66, "b");
            putKeyboardEntry(keyMappingMap, "N", 78, "n");
            putKeyboardEntry(keyMappingMap, "M", 77, "m");
            putKeyboardEntry(keyMappingMap, ",", 188, ",");
            putKeyboardEntry(keyMappingMap, ".", 190, ".");
            putKeyboardEntry(keyMappingMap, "/", 191, "/");
            putKeyboardEntry(keyMappingMap, "\u2191", 38, "ArrowUp");
            putKeyboardEntry(keyMappingMap, "Ctrl", 17, "Control");
            putKeyboardEntry(keyMappingMap, "Alt", 18, "Alt");
            putKeyboardEntry(keyMappingMap, "Space", 32, "space");
            putKeyboardEntry(keyMappingMap, "\u2190", 37, "ArrowLeft");
            putKeyboardEntry(keyMappingMap, "\u2193", 40, "ArrowDown");
            putKeyboardEntry(keyMappingMap, "\u2192", 39, "ArrowRight");
            putKeyboardEntry(keyMappingMap, "Win", 91, "Win");
            putKeyboardEntry(keyMappingMap, "Del", 46, "Delete");
            // Numpad operators use the five-argument constructor with a separate sub-name and
            // display text, both the operator character here; for example, Num* gets code 106 with
            // sub-name and display "*".
            putComboEntry(keyMappingMap, "Num/", 111, "/", "/");
            putComboEntry(keyMappingMap, "Num*", 106, "*", "*");
            putComboEntry(keyMappingMap, "Num-", 109, "-", "-");
            putComboEntry(keyMappingMap, "Num+", 107, "+", "+");
            putComboEntry(keyMappingMap, "Num.", 110, ".", ".");
            putKeyboardEntry(keyMappingMap, "Num7", 103, "7");
            putKeyboardEntry(keyMappingMap, "Num8", 104, "8");
            putKeyboardEntry(keyMappingMap, "Num9", 105, "9");
            putKeyboardEntry(keyMappingMap, "Num4", 100, "4");
            putKeyboardEntry(keyMappingMap, "Num5", 101, "5");
            putKeyboardEntry(keyMappingMap, "Num6", 102, "6");
            putKeyboardEntry(keyMappingMap, "Num0", 96, "0");
            putKeyboardEntry(keyMappingMap, "Num1", 97, "1");
            putKeyboardEntry(keyMappingMap, "Num2", 98, "2");
            putKeyboardEntry(keyMappingMap, "Num3", 99, "3");
            // Mouse and stick entries put their number in the second constructor slot, where
            // keyboard entries put 0 and gamepad entries put 10. These numbers line up with the
            // item types that createKeyView and getKeyLabel switch on: mouse_left is 2 in both,
            // and wasd is 1, which createKeyView builds as an AnalogKeyView.
            putMouseEntry(keyMappingMap, "wasd", 1);
            putMouseEntry(keyMappingMap, "udlr", 7);
            putMouseEntry(keyMappingMap, "mouse_left", 2);
            putMouseEntry(keyMappingMap, "mouse_right", 3);
            putMouseEntry(keyMappingMap, "mouse_middle", 4);
            putMouseEntry(keyMappingMap, "scroll_down", 6);
            putMouseEntry(keyMappingMap, "scroll_up", 5);
            putMouseEntry(keyMappingMap, "game_pad_left", 11);
            putMouseEntry(keyMappingMap, "game_pad_right", 13);
            putMouseEntry(keyMappingMap, "game_pad_dpad", 12);
            putMouseEntry(keyMappingMap, "combine", 15);
            putMouseEntry(keyMappingMap, "wheel", 16);
            // Gamepad entries all carry 10 in the second slot, the GamepadButtonView case in
            // createKeyView, and their button index from 0 to 15 in the third slot.
            putGamepadEntry(keyMappingMap, "button_a", 0);
            putGamepadEntry(keyMappingMap, "button_b", 1);
            putGamepadEntry(keyMappingMap, "button_x", 2);
            putGamepadEntry(keyMappingMap, "button_y", 3);
            putGamepadEntry(keyMappingMap, "button_lb", 4);
            putGamepadEntry(keyMappingMap, "button_rb", 5);
            putGamepadEntry(keyMappingMap, "button_lt", 6);
            putGamepadEntry(keyMappingMap, "button_rt", 7);
            putGamepadEntry(keyMappingMap, "button_back", 8);
            putGamepadEntry(keyMappingMap, "button_start", 9);
            putGamepadEntry(keyMappingMap, "button_ls", 10);
            putGamepadEntry(keyMappingMap, "button_rs", 11);
            putGamepadEntry(keyMappingMap, "button_up", 12);
            putGamepadEntry(keyMappingMap, "button_down", 13);
            putGamepadEntry(keyMappingMap, "button_left", 14);
            putGamepadEntry(keyMappingMap, "button_right", 15);
        }
        // A name that isn't in the table, null included, gets a fresh placeholder with an empty
        // name and -1 in the second slot. The placeholder is not stored, so every miss builds a
        // new object.
        KeyMappingView holder = keyMappingMap.get(name);
        if (holder == null) {
            holder = new KeyMappingView("", -1, 0, "");
        }
        return holder;
    }

    /**
     * Resolves the GamingRuntime behind a context. A RuntimeActivity is asked through its host; if
     * that host is not a RuntimeSource, the activity is finished and an EmptyGamingRuntime is
     * returned so callers still get a non-null object. Otherwise the context itself, or the base
     * context one ContextWrapper level down, must be a RuntimeSource. Deeper wrapping or any other
     * context throws IllegalArgumentException.
     */
    @NonNull
    public static GamingRuntime getRuntime(Context context) {
        if (context instanceof RuntimeActivity) {
            RuntimeActivity runtimeActivity = (RuntimeActivity) context;
            RuntimeHost runtimeHost = runtimeActivity.host;
            if (runtimeHost instanceof RuntimeSource) {
                return ((RuntimeSource) runtimeHost).get();
            }
            // The activity is closed as a side effect of the lookup, and each such call returns a
            // new EmptyGamingRuntime.
            runtimeActivity.finish();
            return new EmptyGamingRuntime();
        }
        if (context instanceof RuntimeSource) {
            return ((RuntimeSource) context).get();
        }
        if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof RuntimeSource) {
                return ((RuntimeSource) baseContext).get();
            }
        }
        throw new IllegalArgumentException("context must impl IRuntime");
    }

    /**
     * Encodes str as UTF-8 and then forces the byte length to size: shorter results are
     * zero-padded and longer ones cut. For example, "ab" with size 4 gives 97, 98, 0, 0, and "abc"
     * with size 2 gives 97, 98. A cut can split a multi-byte character and leave a partial
     * sequence at the end. The receiver check rejects a null str with an exception before any
     * encoding.
     */
    public static final byte[] toFixedByteArray(String str, int size) {
        Intrinsics.checkNotNullParameter(str, "$this$toFixedByteArray");
        byte[] bytes = str.getBytes(Charsets.UTF_8);
        if (bytes.length != size) {
            bytes = Arrays.copyOf(bytes, size);
        }
        return bytes;
    }

    /**
     * Finds the Activity behind context through findActivity, so at most five wrapper levels are
     * unwrapped, and returns null when none is found.
     */
    public static final Activity getActivityFromContext(Context context) {
        Intrinsics.checkNotNullParameter(context, "$this$getActivity");
        return findActivity(context);
    }

    /**
     * Applies one radius to all four corners of the current background and leaves a null
     * background alone. setDrawableCornerRadii mutates GradientDrawable and StateListDrawable
     * backgrounds, so the view's drawable stops sharing state with other users of the same
     * resource; other drawable types come back unchanged.
     */
    public static final void setBackgroundCornerRadius(View view, float radius) {
        if (view.getBackground() != null) {
            view.setBackground(setDrawableCornerRadii(view.getBackground(), radius, radius, radius, radius));
        }
    }

    /**
     * Same lookup as getActivityFromContext, starting from the view's context.
     */
    public static final Activity getActivityFromView(View view) {
        Intrinsics.checkNotNullParameter(view, "$this$getActivity");
        return findActivity(view.getContext());
    }

    /**
     * Returns the runtime's input controller, or null. A RuntimeActivity is checked through its
     * host and any other context directly. Unlike getRuntime, no ContextWrapper is unwrapped and
     * nothing throws, so a wrapped context yields null.
     */
    @Nullable
    public static InputController getInputController(Context context) {
        if (context instanceof RuntimeActivity) {
            RuntimeHost runtimeHost = ((RuntimeActivity) context).host;
            if (runtimeHost instanceof GamingRuntime.RuntimeProvider) {
                return ((GamingRuntime.RuntimeProvider) runtimeHost).getController();
            }
            return null;
        } else if (context instanceof GamingRuntime.RuntimeProvider) {
            return ((GamingRuntime.RuntimeProvider) context).getController();
        } else {
            return null;
        }
    }

    public static final void showView(View view) {
        Intrinsics.checkNotNullParameter(view, "$this$visible");
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the theme attribute's raw data as a color. The view's canonical class name goes into
     * the message of the exception thrown when the theme doesn't define attrRes; for classes
     * without a canonical name it prints as null.
     */
    @ColorInt
    public static int getThemeColor(@NonNull View receiver, @AttrRes int attrRes) {
        return getThemeAttrOrThrow(receiver.getContext(), attrRes, receiver.getClass().getCanonicalName());
    }

    /**
     * Returns fallback as is when the key is absent or holds JSON null, even when fallback is
     * null. Without this check, JSONObject.optString would turn a JSON null into the text "null".
     */
    public static final String optStringFallback(JSONObject receiver, String name, String fallback) {
        Intrinsics.checkNotNullParameter(receiver, "$this$optStringFallback");
        Intrinsics.checkNotNullParameter(name, "name");
        if (receiver.isNull(name)) {
            return fallback;
        } else {
            return receiver.optString(name, fallback);
        }
    }

    /**
     * Creates a route class by name through its public no-argument constructor and loads it into
     * the matching Warehouse index, testing IRouteRoot first, then IProviderGroup, then
     * IInterceptorGroup. Each successful load sets routerInitialized through
     * markRouterInitialized, and initRouter reads that flag to learn that registration worked.
     * Empty names are ignored. A class that is missing or fails to construct is only logged, so
     * registerDefaultRouters can name classes that don't exist at run time without failing.
     */
    public static void registerRouterClass(String className) {
        if (!isEmpty(className)) {
            try {
                Object obj = Class.forName(className).getConstructor().newInstance();
                if (obj instanceof IRouteRoot) {
                    // The flag is set before loadInto; if loadInto throws, the catch below logs
                    // the error but the flag stays true.
                    markRouterInitialized();
                    ((IRouteRoot) obj).loadInto(Warehouse.groupsIndex);
                } else if (obj instanceof IProviderGroup) {
                    markRouterInitialized();
                    ((IProviderGroup) obj).loadInto(Warehouse.providersIndex);
                } else if (obj instanceof IInterceptorGroup) {
                    markRouterInitialized();
                    ((IInterceptorGroup) obj).loadInto(Warehouse.interceptorsIndex);
                } else {
                    ARouter.logger.info("ARouter::", "register failed, class name: " + className + " should implements one of IRouteRoot/IProviderGroup/IInterceptorGroup.");
                }
            } catch (Exception e) {
                ARouter.logger.error("ARouter::", "register class error:" + className);
            }
        }
    }

    /**
     * Maps a content or file URI to a filesystem path. Document URIs are handled by authority.
     * External storage on the primary volume builds the path from the document id, downloads query
     * the public downloads table by numeric id, and media documents query the MediaStore table
     * chosen from the type prefix by _id. Plain content URIs return their _data column and file
     * URIs their path; every other case, secondary storage volumes included, returns null.
     */
    public static String getPathFromUri(Uri uri) {
        Application context = CGApp.getApplicationContext();
        if (DocumentsContract.isDocumentUri(context, uri)) {
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // Document ids here take the form volume:relative path; for example,
                // primary:DCIM/a.jpg becomes the external storage directory plus /DCIM/a.jpg. Only
                // the part up to a second colon is kept, so primary:a:b gives /a.
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // The download document id must parse as a long; a non-numeric id makes
                // Long.parseLong throw NumberFormatException out of this method.
                return getDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(DocumentsContract.getDocumentId(uri))), null, null);
            } else {
                if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    // Media document ids look like image:123; the part after the colon becomes the
                    // _id selection argument.
                    String[] split = DocumentsContract.getDocumentId(uri).split(":");
                    String type = split[0];
                    Uri contentUri = null;
                    if ("image".equals(type)) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(type)) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(type)) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }
                    return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        } else {
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
        }
        return null;
    }

    public static final void hideView(View view) {
        Intrinsics.checkNotNullParameter(view, "$this$gone");
        if (view.getVisibility() != View.GONE) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the response length in bytes, or -1 when it is unknown. From API 24 the platform's
     * getContentLengthLong is used, which also covers lengths beyond int range; below that the
     * content-length header is parsed directly. A missing or malformed header, or any failure
     * while reading it, gives -1.
     */
    public static long getContentLength(HttpURLConnection httpURLConnection) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return httpURLConnection.getContentLengthLong();
            }
            String header = httpURLConnection.getHeaderField("content-length");
            if (!TextUtils.isEmpty(header)) {
                return Long.parseLong(header);
            }
        } catch (Throwable th) {
            // length unknown
        }
        return -1;
    }

    /**
     * Builds the on-screen view for one key mapping item by its type, adds it to parent and
     * returns the bound KeyView. Types with no case here, such as 8, 9, 14, negative values or
     * anything above 16, give null. An EditableView gets isEdit before bind, so bind sees the
     * final edit mode. Type 16 requires host to be a GamingKeyLayout, because host is cast to one
     * and any other host throws ClassCastException.
     */
    @Nullable
    public static KeyView createKeyView(@NonNull FrameLayout parent, @NonNull KeyMappingItem config, boolean asEmbedded, boolean isEdit, @NonNull KeyLayoutHost host) {
        KeyView keyButtonView;
        switch (config.type()) {
            case 0:
                keyButtonView = ButtonKeyView.create(parent, config);
                break;
            case 1:
            case 7:
                keyButtonView = AnalogKeyView.create(parent, config);
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                keyButtonView = MouseKeyView.create(parent, config);
                break;
            // Gamepad buttons are built here directly. Width and height depend on the button name,
            // margins come from the item's x and y through KeyLayoutUtil, and the pivot is set to
            // the center so that scaling keeps the button centered on its position.
            case 10: {
                GamepadButtonView buttonView = new GamepadButtonView(parent.getContext());
                int w = GamepadButtonView.widthOf(config.name);
                int h = GamepadButtonView.heightOf(config.name);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
                lp.topMargin = KeyLayoutUtil.topMarginOf(config.y, h);
                lp.leftMargin = KeyLayoutUtil.leftMarginOf(config.x, w);
                parent.addView(buttonView, lp);
                buttonView.setPivotX(w / 2.0f);
                buttonView.setPivotY(h / 2.0f);
                keyButtonView = buttonView;
                break;
            }
            case 11:
            case 13:
                keyButtonView = JoyPadBallView.create(parent, config);
                break;
            case 12:
                keyButtonView = DpadKeyView.create(parent, config);
                break;
            case 15:
                keyButtonView = ComboKeyView.create(parent, config);
                break;
            // A slot needs the index of the first child of the host layout, not of parent, that is
            // neither a key child, an overlay nor another slot. The index stays -1 when every
            // child is one of those, and SlotKeyView receives it as is.
            case 16: {
                int index = -1;
                FrameLayout layout = (GamingKeyLayout) host;
                int count = layout.getChildCount();
                int i = 0;
                while (true) {
                    if (i >= count) {
                        break;
                    }
                    View child = layout.getChildAt(i);
                    if (!(child instanceof GamingKeyLayout.KeyChild) && !(child instanceof OverlayView) && !SlotKeyView.class.isInstance(child)) {
                        index = i;
                        break;
                    }
                    i++;
                }
                keyButtonView = SlotKeyView.create(parent, config, index);
                break;
            }
            default:
                keyButtonView = null;
                break;
        }
        if (keyButtonView instanceof EditableView) {
            ((EditableView) keyButtonView).setEditMode(isEdit);
        }
        // bind supplies the value returned; a null from the switch gives null without binding.
        return keyButtonView != null ? keyButtonView.bind(config, asEmbedded, host) : null;
    }

    /**
     * Applies the fixed system UI flag value 5894 to the decor view and installs a listener that
     * puts it back whenever a change clears SYSTEM_UI_FLAG_FULLSCREEN. The listener replaces any
     * listener set before on the same decor view.
     */
    public static void enableImmersiveMode(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(5894);
        decorView.setOnSystemUiVisibilityChangeListener(visibility -> onSystemUiVisibilityChange(decorView, visibility));
    }

    /**
     * Only a MaterialShapeDrawable background takes the elevation; any other background makes the
     * call do nothing. The value is passed to setElevation without conversion, so the drawable
     * receives the caller's number unchanged.
     */
    public static void setShadowSize(@NonNull View receiver, float sizeInDp) {
        Drawable shadow = receiver.getBackground();
        if (shadow instanceof MaterialShapeDrawable) {
            ((MaterialShapeDrawable) shadow).setElevation(sizeInDp);
        }
    }

    /**
     * Fills the Warehouse indexes that routePostcard and createPostcardByName read, holding the
     * class lock that routePostcard also uses. It first tries the hard-coded route classes from
     * registerDefaultRouters and falls back to a name scan only when none of them loads. The scan
     * runs when isVersionChanged reports a new package version or can't read it, and caches the
     * class names found in SP_AROUTER_CACHE; otherwise the cached set is loaded. Every failure is
     * rethrown as HandlerException, including a class that can't be created or cast.
     */
    public static void initRouter(Context context, ThreadPoolExecutor executor) {
        synchronized (ExtFunctionsKt.class) {
            appContext = context;
            routerExecutor = executor;
            try {
                long startInit = System.currentTimeMillis();
                // registerDefaultRouters resets routerInitialized first, so a true left over from
                // an earlier call can't skip the scan.
                registerDefaultRouters();
                if (routerInitialized) {
                    ARouter.logger.info("ARouter::", "Load router map by arouter-auto-register plugin.");
                } else {
                    Set<String> routerMap;
                    ARouter.debuggable();
                    // isVersionChanged must run before saveRouterVersion, because it is what
                    // records the new version in routerVersionName and routerVersionCode.
                    if (isVersionChanged(context)) {
                        ARouter.logger.info("ARouter::", "Run with debug mode or new install, rebuild router map.");
                        routerMap = ClassUtils.getFileNameByPackageName(appContext, "com.alibaba.android.arouter.routes");
                        // Only a non-empty result overwrites the cached set, while
                        // saveRouterVersion runs either way; after an empty scan, the next start
                        // with this version reads whatever set was cached before.
                        if (!routerMap.isEmpty()) {
                            context.getSharedPreferences("SP_AROUTER_CACHE", Context.MODE_PRIVATE).edit().putStringSet("ROUTER_MAP", routerMap).apply();
                        }
                        saveRouterVersion(context);
                    } else {
                        ARouter.logger.info("ARouter::", "Load router map from cache.");
                        // Copying into a new HashSet keeps the loop below off the Set instance
                        // that SharedPreferences returned, which must not be modified.
                        routerMap = new HashSet<>(context.getSharedPreferences("SP_AROUTER_CACHE", Context.MODE_PRIVATE).getStringSet("ROUTER_MAP", new HashSet<>()));
                    }
                    ARouter.logger.info("ARouter::", "Find router map finished, map size = " + routerMap.size() + ", cost " + (System.currentTimeMillis() - startInit) + " ms.");
                    startInit = System.currentTimeMillis();
                    for (String className : routerMap) {
                        // Class names are sorted by prefix: Root classes feed groupsIndex,
                        // Interceptors feed interceptorsIndex and Providers feed providersIndex,
                        // and names with none of these prefixes are skipped. Each class is created
                        // through its no-argument constructor, and a wrong cast or a missing class
                        // ends in the HandlerException below.
                        if (className.startsWith("com.alibaba.android.arouter.routes.ARouter$$Root")) {
                            ((IRouteRoot) Class.forName(className).getConstructor().newInstance()).loadInto(Warehouse.groupsIndex);
                        } else if (className.startsWith("com.alibaba.android.arouter.routes.ARouter$$Interceptors")) {
                            ((IInterceptorGroup) Class.forName(className).getConstructor().newInstance()).loadInto(Warehouse.interceptorsIndex);
                        } else if (className.startsWith("com.alibaba.android.arouter.routes.ARouter$$Providers")) {
                            ((IProviderGroup) Class.forName(className).getConstructor().newInstance()).loadInto(Warehouse.providersIndex);
                        }
                    }
                }
                ARouter.logger.info("ARouter::", "Load root element finished, cost " + (System.currentTimeMillis() - startInit) + " ms.");
                // An empty groupsIndex after loading is only logged, and routePostcard will then
                // throw NoRouteFoundException for every path.
                if (Warehouse.groupsIndex.size() == 0) {
                    ARouter.logger.error("ARouter::", "No mapping files were found, check your configuration please!");
                }
                ARouter.debuggable();
            } catch (Exception e) {
                throw new HandlerException("ARouter::ARouter init logistics center exception! [" + e.getMessage() + "]");
            }
        }
    }

    /**
     * Completes a postcard from the route tables. When the path isn't in Warehouse.routes yet, the
     * route group named by the postcard is created, loaded into routes and removed from
     * groupsIndex, and the method calls itself once more. Removing the group is what stops the
     * recursion: on the second pass, a path that is still missing finds no group and throws
     * NoRouteFoundException. The method shares the class lock with initRouter, so group loading
     * and provider creation are not interleaved between threads.
     */
    public static synchronized void routePostcard(Postcard postcard) {
        if (postcard == null) {
            throw new NoRouteFoundException("ARouter::No postcard!");
        }
        RouteMeta routeMeta = Warehouse.routes.get(postcard.getPath());
        if (routeMeta == null) {
            // Example: a postcard for /app/main in group app. The first call finds no RouteMeta,
            // loads the app group class, drops app from groupsIndex and retries, and the retry
            // finds the RouteMeta.
            Class<? extends IRouteGroup> groupMeta = Warehouse.groupsIndex.get(postcard.getGroup());
            if (groupMeta == null) {
                throw new NoRouteFoundException("ARouter::There is no route match the path [" + postcard.getPath() + "], in group [" + postcard.getGroup() + "]");
            }
            try {
                ARouter.debuggable();
                groupMeta.getConstructor().newInstance().loadInto(Warehouse.routes);
                Warehouse.groupsIndex.remove(postcard.getGroup());
                ARouter.debuggable();
            } catch (Exception e) {
                throw new HandlerException("ARouter::Fatal exception when loading group meta. [" + e.getMessage() + "]");
            }
            routePostcard(postcard);
        } else {
            postcard.setDestination(routeMeta.getDestination());
            postcard.setType(routeMeta.getType());
            postcard.setPriority(routeMeta.getPriority());
            postcard.setExtra(routeMeta.getExtra());
            // For postcards built from a URI, each query parameter whose name the route declares
            // in paramsType is converted to its declared type through setPostcardValue. The
            // declared names are stored under AUTO_INJECT and the raw URI string under RAW_URI.
            Uri rawUri = postcard.getUri();
            if (rawUri != null) {
                Map<String, String> resultMap = getQueryParams(rawUri);
                Map<String, Integer> paramsType = routeMeta.getParamsType();
                if (isNotEmpty(paramsType)) {
                    for (Map.Entry<String, Integer> entry : paramsType.entrySet()) {
                        setPostcardValue(postcard, entry.getValue(), entry.getKey(), resultMap.get(entry.getKey()));
                    }
                    postcard.getExtras().putStringArray(ARouter.AUTO_INJECT, paramsType.keySet().toArray(new String[0]));
                }
                postcard.withString(ARouter.RAW_URI, rawUri.toString());
            }
            // Route type ordinal 2 gets an IProvider, reused from Warehouse.providers or created,
            // initialized with appContext and cached on first use. Ordinals 2 and 6 are then
            // marked greenChannel, and any other type returns without it.
            int type = routeMeta.getType().ordinal();
            if (type != 2) {
                if (type != 6) {
                    return;
                }
            } else {
                Class<?> destination = routeMeta.getDestination();
                IProvider provider = Warehouse.providers.get(destination);
                if (provider == null) {
                    try {
                        // A provider whose constructor or init throws is not cached, so the next
                        // lookup tries to create it again.
                        provider = (IProvider) destination.getConstructor().newInstance();
                        provider.init(appContext);
                        Warehouse.providers.put(destination, provider);
                    } catch (Exception e) {
                        throw new HandlerException("Init provider failed! " + e.getMessage());
                    }
                }
                postcard.setProvider(provider);
            }
            postcard.greenChannel();
        }
    }

    /**
     * Asks the input controller to change the mute state and stores the new state under
     * microphone_mute only when setMute reports success; canRecordAudio reads the same key.
     * Returns false without touching preferences when no controller is reachable or setMute
     * refuses.
     */
    public static boolean setMicrophoneMute(Context context, boolean mute) {
        InputController inputController = getInputController(context);
        if (inputController == null) {
            return false;
        }
        if (inputController.setMute(mute)) {
            if (context != null) {
                context.getSharedPreferences("gaming_keyboard_shortcut", Context.MODE_PRIVATE).edit().putBoolean("microphone_mute", mute).apply();
            }
            return true;
        }
        return false;
    }

    /**
     * Serializes a WebRTC stats report into a JSON array string. It keeps only candidate pairs,
     * the track whose identifier is video-track and inbound RTP video stats. Two more objects are
     * always appended, one with the decoder id from AndroidVideoDecoder.A and one with the network
     * id, so even a null report gives a two-element array. A JSONException while converting the
     * report stops the loop and keeps whatever entries were already added.
     */
    public static String rtcStatsToJson(RTCStatsReport report) {
        JSONArray jsonStats = new JSONArray();
        if (report != null) {
            try {
                for (Map.Entry<String, RTCStats> entry : report.getStatsMap().entrySet()) {
                    RTCStats stats = entry.getValue();
                    JSONObject jsonValue = null;
                    if ("candidate-pair".equals(stats.getType())) {
                        JSONObject jsonValue2 = new JSONObject(stats.getMembers());
                        jsonValue2.put("type", stats.getType());
                        jsonValue2.put("state", stats.getMembers().get("state"));
                        jsonValue2.put("currentRoundTripTime", stats.getMembers().get("currentRoundTripTime"));
                        jsonValue = jsonValue2;
                    } else if ("track".equals(stats.getType()) && "video-track".equals(stats.getMembers().get("trackIdentifier"))) {
                        JSONObject jsonValue3 = new JSONObject(stats.getMembers());
                        jsonValue3.put("type", stats.getType());
                        jsonValue = jsonValue3;
                    } else if ("inbound-rtp".equals(stats.getType()) && "video".equals(stats.getMembers().get("mediaType"))) {
                        JSONObject jsonValue4 = new JSONObject(stats.getMembers());
                        jsonValue4.put("type", stats.getType());
                        // getTimestampUs is in microseconds, and dividing by 1000 gives
                        // milliseconds; for example, 1,500,000 becomes 1500.
                        jsonValue4.put("timestamp", (long) stats.getTimestampUs() / 1000L);
                        jsonValue = jsonValue4;
                    }
                    if (jsonValue != null) {
                        jsonStats.put(jsonValue);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            JSONObject decoderObj = new JSONObject();
            decoderObj.put("type", "decoder");
            decoderObj.put("id", AndroidVideoDecoder.A);
            jsonStats.put(decoderObj);
        } catch (JSONException e) {
            AppLog.exception(e);
        }
        try {
            JSONObject networkObj = new JSONObject();
            networkObj.put("type", "network");
            networkObj.put("id", getNetworkId());
            jsonStats.put(networkObj);
        } catch (JSONException e) {
            AppLog.exception(e);
        }
        return jsonStats.toString();
    }

    /**
     * Replaces any existing click listener with a FastClickListener that wraps listener and also
     * receives the view.
     */
    public static final void setFastClickListener(View view, View.OnClickListener listener) {
        Intrinsics.checkNotNullParameter(view, "$this$setOnClickFastListener");
        view.setOnClickListener(new FastClickListener(view, listener));
    }

    /**
     * Same as setFastClickListener but takes a Kotlin function, which FastClickAction adapts. A
     * null listener is rejected before the view is touched.
     */
    public static final void setFastClickAction(View view, Function1<? super View, Unit> listener) {
        Intrinsics.checkNotNullParameter(view, "$this$setOnClickFastListener");
        Intrinsics.checkNotNullParameter(listener, "listener");
        view.setOnClickListener(new FastClickAction(view, listener));
    }

    /**
     * CornerFamily.CUT gives cut corners. Every other value gives rounded corners.
     */
    @NonNull
    public static CornerTreatment createCornerTreatment(int cornerFamily) {
        if (cornerFamily == CornerFamily.ROUNDED) {
            return new RoundedCornerTreatment();
        }
        if (cornerFamily != CornerFamily.CUT) {
            return new RoundedCornerTreatment();
        }
        return new CutCornerTreatment();
    }

    /**
     * When the drawable's elevation overlay is enabled, sums the elevation of every View ancestor
     * up to the first parent that isn't a View and passes the total as the parent absolute
     * elevation; parents at 2 and 6 give 8. With the overlay disabled nothing changes. The sum
     * reflects the hierarchy at call time, so it must be computed again after the view moves.
     */
    public static void updateShadowElevation(@NonNull View view, @NonNull MaterialShapeDrawable shapeDrawable) {
        if (shapeDrawable.isElevationOverlayEnabled()) {
            float totalElevation = 0.0f;
            for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
                totalElevation += ViewCompat.getElevation((View) parent);
            }
            shapeDrawable.setParentAbsoluteElevation(totalElevation);
        }
    }

    /**
     * Joins prefix, api, an optional query and the string form of responseType into one string.
     * When params is non-empty, api is rebuilt from StringBuilders.newBuilderWith(api, "?")
     * followed by each key, "=" and the toJsonString form of its value. Keys come in HashMap
     * iteration order, which need not match insertion order. With no params, api is used
     * unchanged.
     */
    public static String buildUrl(String api, String prefix, Type responseType, HashMap<String, Object> params) {
        StringBuilder urlSb = StringBuilders.newBuilder(prefix);
        if (!params.isEmpty()) {
            StringBuilder sbBuilder = StringBuilders.newBuilderWith(api, "?");
            for (String key : params.keySet()) {
                sbBuilder.append(key);
                sbBuilder.append("=");
                sbBuilder.append(toJsonString(params.get(key)));
            }
            api = sbBuilder.toString();
        }
        return urlSb.append(api).append(responseType).toString();
    }

    /**
     * The requested state is kept as a Boolean in the tag_visible_state tag as well as applied;
     * false maps to GONE, not INVISIBLE.
     */
    public static final void setVisibleState(View view, boolean visible) {
        Intrinsics.checkNotNullParameter(view, "$this$visibleState");
        view.setTag(com.netease.android.cloudgame.tools.R.id.tag_visible_state, Boolean.valueOf(visible));
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns false only when the installed version name and code both equal those cached in
     * SP_AROUTER_CACHE. A first run with no cache, a changed name or code, or a failure to read
     * package info returns true. On a detected change, the new values are kept in
     * routerVersionName and routerVersionCode for saveRouterVersion; on a read failure they stay
     * as they were.
     */
    public static boolean isVersionChanged(Context context) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            ARouter.logger.error("ARouter::", "Get package info error.");
            packageInfo = null;
        }
        if (packageInfo != null) {
            String versionName = packageInfo.versionName;
            int versionCode = packageInfo.versionCode;
            SharedPreferences prefs = context.getSharedPreferences("SP_AROUTER_CACHE", Context.MODE_PRIVATE);
            if (versionName.equals(prefs.getString("LAST_VERSION_NAME", null)) && versionCode == prefs.getInt("LAST_VERSION_CODE", -1)) {
                return false;
            }
            routerVersionName = versionName;
            routerVersionCode = versionCode;
        }
        return true;
    }

    /**
     * Shows a short, centered toast with a string resource, built by makeEnhanceToast on the
     * application context. Nothing is shown while ActivityStack.enabled is false. The UiThread
     * mark follows from Toast creation and show needing a thread with a Looper.
     */
    @UiThread
    public static void showToastRes(int resId) {
        if (ActivityStack.enabled) {
            Context context = CGApp.getApplicationContext();
            makeEnhanceToast(context, CGApp.getApplicationContext().getString(resId), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same as showToastRes with a caller-chosen duration, such as Toast.LENGTH_LONG.
     */
    @UiThread
    public static void showToastResDuration(int resId, int duration) {
        if (ActivityStack.enabled) {
            Context context = CGApp.getApplicationContext();
            makeEnhanceToast(context, CGApp.getApplicationContext().getString(resId), duration).show();
        }
    }

    /**
     * Both null and an empty map count as empty.
     */
    public static boolean isNotEmpty(Map<?, ?> receiver) {
        return !(receiver == null || receiver.isEmpty());
    }

    /**
     * Text version of showToastRes, behind the same ActivityStack.enabled gate.
     */
    @UiThread
    public static void showToast(CharSequence toast) {
        if (ActivityStack.enabled) {
            makeEnhanceToast(CGApp.getApplicationContext(), toast, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Recording is allowed only when the saved microphone_mute flag is false and RECORD_AUDIO is
     * granted. The flag defaults to true when missing, so this returns false until
     * setMicrophoneMute(false) has succeeded once. A null context returns false without checking
     * the permission.
     */
    public static boolean canRecordAudio(Context context) {
        if (context != null ? !context.getSharedPreferences("gaming_keyboard_shortcut", Context.MODE_PRIVATE).getBoolean("microphone_mute", true) : false) {
            return ServiceRegistry.get(PermissionService.class).hasPermission(Manifest.permission.RECORD_AUDIO);
        }
        return false;
    }

    @UiThread
    public static void showToastDuration(String toast, int duration) {
        if (ActivityStack.enabled) {
            makeEnhanceToast(CGApp.getApplicationContext(), toast, duration).show();
        }
    }

    /**
     * Shows a DialogFragment in the given transaction using commitAllowingStateLoss, so it also
     * works after the host's state was saved, where DialogFragment.show would throw
     * IllegalStateException. It does this by setting private DialogFragment fields by reflection
     * and storing the commit's back stack id in mBackStackId, which is read back afterwards and
     * returned. If any reflective step fails, the plain show is used instead; when that also
     * throws, the error is logged and -1 is returned.
     */
    public static final int showDialogFragment(DialogFragment receiver, FragmentTransaction transaction, String tag) {
        Integer backStackIdResult = null;
        Intrinsics.checkNotNullParameter(transaction, "transaction");
        int backStackId = -1;
        try {
            setDialogField(receiver, "mDismissed", Boolean.FALSE);
            setDialogField(receiver, "mShownByMe", Boolean.TRUE);
            transaction.add(receiver, tag);
            setDialogField(receiver, "mViewDestroyed", Boolean.FALSE);
            setDialogField(receiver, "mBackStackId", Integer.valueOf(transaction.commitAllowingStateLoss()));
        } catch (Exception e) {
            try {
                backStackId = receiver.show(transaction, tag);
            } catch (IllegalStateException e2) {
                AppLog.error("ExtFunctions", e2);
            }
            return backStackId;
        }
        // Reading mBackStackId back returns the id stored above; if that read fails, the method
        // returns -1.
        try {
            Field mBackStackIdField = DialogFragment.class.getDeclaredField("mBackStackId");
            mBackStackIdField.setAccessible(true);
            backStackIdResult = mBackStackIdField.getInt(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return backStackIdResult != null ? backStackIdResult.intValue() : backStackId;
    }

    /**
     * Re-applies the immersive value whenever a change reports SYSTEM_UI_FLAG_FULLSCREEN cleared;
     * changes that keep it set are ignored.
     */
    public static void onSystemUiVisibilityChange(View view, int visibility) {
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            view.setSystemUiVisibility(5894);
        }
    }

    /**
     * Error variant: makeStatusToast with isSuccess false shows the error icon. showErrorToast
     * below does the same for plain text.
     */
    @UiThread
    public static void showErrorToastRes(int resId) {
        if (ActivityStack.enabled) {
            Context context = CGApp.getApplicationContext();
            makeStatusToast(context, CGApp.getApplicationContext().getString(resId), Toast.LENGTH_SHORT, false).show();
        }
    }

    @UiThread
    public static void showErrorToast(String toast) {
        if (ActivityStack.enabled) {
            makeStatusToast(CGApp.getApplicationContext(), toast, Toast.LENGTH_SHORT, false).show();
        }
    }

    /**
     * Overlays color2 on color1 after scaling color2's alpha by ratio. An opaque color2 at ratio
     * 0.5 gets alpha round(127.5) = 128; ratio 0 makes color2 fully transparent, which leaves
     * color1.
     */
    @ColorInt
    public static int blendColors(@ColorInt int color1, @ColorInt int color2, @FloatRange(from = 0.0d, to = 1.0d) float ratio) {
        return ColorUtils.compositeColors(ColorUtils.setAlphaComponent(color2, Math.round(Color.alpha(color2) * ratio)), color1);
    }

    /**
     * Success variant: makeStatusToast with isSuccess true shows the success icon.
     */
    @UiThread
    public static void showSuccessToastRes(int resId) {
        if (ActivityStack.enabled) {
            Context context = CGApp.getApplicationContext();
            makeStatusToast(context, CGApp.getApplicationContext().getString(resId), Toast.LENGTH_SHORT, true).show();
        }
    }

    /**
     * t = 0 gives a and t = 1 gives b. t is not clamped, so t = 2 with a = 0 and b = 10 gives 20.
     */
    public static float lerp(float a, float b, float t) {
        return (a * (1.0f - t)) + (b * t);
    }

    /**
     * Splits the raw encoded query on & (char 38) and each pair at its first = (char 61), decoding
     * names and values with Uri.decode. A pair without = gets an empty value, pairs with an empty
     * name are dropped, and a repeated name keeps the last value at the position where it first
     * appeared. For example, a=1&b&=x&a=2 gives {a=2, b=}. A URI without a query returns an empty
     * map, and every result is unmodifiable.
     */
    public static Map<String, String> getQueryParams(Uri uri) {
        String encodedQuery = uri.getEncodedQuery();
        if (encodedQuery == null) {
            return Collections.emptyMap();
        }
        Map<String, String> linkedHashMap = new LinkedHashMap<>();
        int start = 0;
        do {
            int next = encodedQuery.indexOf(38, start);
            if (next == -1) {
                next = encodedQuery.length();
            }
            int separator = encodedQuery.indexOf(61, start);
            // An = that belongs to a later pair, or no = at all, means this pair has no value, so
            // the separator is moved to the end of the pair.
            if (separator > next || separator == -1) {
                separator = next;
            }
            String name = encodedQuery.substring(start, separator);
            if (!TextUtils.isEmpty(name)) {
                String value = separator == next ? "" : encodedQuery.substring(separator + 1, next);
                linkedHashMap.put(Uri.decode(name), Uri.decode(value));
            }
            // The do-while runs at least once, so an empty query still goes through one pass,
            // finds an empty name and returns an empty map.
            start = next + 1;
        } while (start < encodedQuery.length());
        return Collections.unmodifiableMap(linkedHashMap);
    }

    /**
     * Resets routerInitialized and then tries a fixed list of four route root and four provider
     * classes; any one that loads sets the flag back to true. No interceptor classes are in this
     * list, so interceptorsIndex is not filled on this path.
     */
    public static void registerDefaultRouters() {
        routerInitialized = false;
        registerRouterClass("com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi");
        registerRouterClass("com.alibaba.android.arouter.routes.ARouter$$Root$$libgaming");
        registerRouterClass("com.alibaba.android.arouter.routes.ARouter$$Root$$pluginimage");
        registerRouterClass("com.alibaba.android.arouter.routes.ARouter$$Root$$pluginlink");
        registerRouterClass("com.alibaba.android.arouter.routes.ARouter$$Providers$$arouterapi");
        registerRouterClass("com.alibaba.android.arouter.routes.ARouter$$Providers$$libgaming");
        registerRouterClass("com.alibaba.android.arouter.routes.ARouter$$Providers$$pluginimage");
        registerRouterClass("com.alibaba.android.arouter.routes.ARouter$$Providers$$pluginlink");
    }

    /**
     * Returns true and does not start the activity when any listener marked the event as handled.
     * Otherwise it starts the activity and returns false. Handlers see the event on the main
     * thread before this returns when it is called there.
     */
    public static boolean startActivityChecked(Context context, Intent intent) {
        // A fresh event is built for each call, so a flag set for an earlier intent doesn't carry
        // over.
        IntentEvent event = new IntentEvent(intent);
        NotifyCenter.instance.post(event);
        if (event.startActivityChecked) {
            return true;
        }
        context.startActivity(intent);
        return false;
    }

    /**
     * Unwraps at most five ContextWrapper levels: an Activity wrapped five times is still found,
     * while one wrapped six times gives null.
     */
    @Nullable
    public static Activity findActivity(@Nullable Context receiver) {
        return findActivityWithDepth(receiver, 5);
    }

    /**
     * Builds a centered custom-view toast on a context wrapped by SafeToastContext, without
     * showing it. The system UI visibility of the top activity's decor view is copied onto the
     * toast's root view, so the toast carries the same flags. With no top activity or window, the
     * view keeps its defaults.
     */
    public static Toast makeEnhanceToast(Context context, CharSequence text, int duration) {
        Context toastContext = SafeToastContext.wrap(context);
        Toast toast = new Toast(toastContext);
        View view = ((LayoutInflater) toastContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(com.netease.android.cloudgame.commonui.R.layout.enhance_toast_view, null);
        ((TextView) view.findViewById(com.netease.android.cloudgame.commonui.R.id.enhance_toast_view_text)).setText(text);
        toast.setView(view);
        Activity top = ActivityStack.instance.getTopActivity();
        if (!(top == null || top.getWindow() == null)) {
            view.getRootView().setSystemUiVisibility(top.getWindow().getDecorView().getSystemUiVisibility());
        }
        toast.setDuration(duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }

    /**
     * Pushes fixed platform and payment settings into the runtime. When the app uses the M_PAY
     * login implementation, it also pushes an app_channel=<channel> entry read from AppService.
     * The runtime must be an EmptyGamingRuntime, because it is cast to one and any other type
     * throws ClassCastException. Both the array form and the two-argument form of setConfig pair a
     * number with a value.
     */
    public static void configureLoginImpl(GamingRuntime runtime) {
        Object[] platformArgs = {10, "android"};
        EmptyGamingRuntime gamingRuntime = (EmptyGamingRuntime) runtime;
        gamingRuntime.setConfig(platformArgs);
        gamingRuntime.setConfig(19, "alipay,wxpay,echo,auth");
        if (LoginImpl.M_PAY.equals(ServiceRegistry.get(AppService.class).getLoginImpl())) {
            Object[] channelArgs = new Object[2];
            channelArgs[0] = 100;
            channelArgs[1] = StringBuilders.newBuilder("app_channel=").append(ServiceRegistry.get(AppService.class).getConfig(ConfigKey.APP_CHANNEL)).toString();
            gamingRuntime.setConfig(channelArgs);
        }
    }

    /**
     * A null context or one that isn't a ContextWrapper gives null at once; maxDepth counts the
     * unwrapping steps still allowed.
     */
    @Nullable
    public static Activity findActivityWithDepth(@Nullable Context context, int maxDepth) {
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (!(context instanceof ContextWrapper)) {
            return null;
        }
        if (maxDepth <= 0) {
            return null;
        }
        return findActivityWithDepth(((ContextWrapper) context).getBaseContext(), maxDepth - 1);
    }

    /**
     * Like makeEnhanceToast but with the status layout, whose icon shows the success or error
     * drawable; a layout without the icon view shows only the text.
     */
    public static Toast makeStatusToast(Context context, CharSequence text, int duration, boolean isSuccess) {
        Context toastContext = SafeToastContext.wrap(context);
        Toast toast = new Toast(toastContext);
        View view = ((LayoutInflater) toastContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(com.netease.android.cloudgame.commonui.R.layout.enhance_toast_view_status, null);
        TextView toastText = view.findViewById(com.netease.android.cloudgame.commonui.R.id.enhance_toast_view_status_text);
        ImageView icon = view.findViewById(com.netease.android.cloudgame.commonui.R.id.enhance_toast_view_status_icon);
        toastText.setText(text);
        if (icon != null) {
            icon.setImageResource(isSuccess ? com.netease.android.cloudgame.commonui.R.drawable.common_icon_toast_success : com.netease.android.cloudgame.commonui.R.drawable.common_icon_toast_error);
        }
        toast.setView(view);
        Activity top = ActivityStack.instance.getTopActivity();
        if (!(top == null || top.getWindow() == null)) {
            view.getRootView().setSystemUiVisibility(top.getWindow().getDecorView().getSystemUiVisibility());
        }
        toast.setDuration(duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }

    /**
     * Variant of findActivity for views that also accepts null.
     */
    @Nullable
    public static Activity findActivityOfView(@Nullable View receiver) {
        if (receiver == null) {
            return null;
        }
        return findActivity(receiver.getContext());
    }

    /**
     * This method only ever sets the flag to true; registerDefaultRouters is where it goes back to
     * false.
     */
    public static void markRouterInitialized() {
        if (!routerInitialized) {
            routerInitialized = true;
        }
    }

    /**
     * Turns a query value into text for buildUrl. null becomes "null" and strings pass through
     * without quotes. Lists are rendered element by element inside brackets, so ["a", 1] becomes
     * [a,1] with the string unquoted, and an empty list gives []. Everything else, boxed numbers
     * included, goes through a new Gson instance, so 5 becomes 5 and a map becomes a JSON object.
     */
    public static String toJsonString(Object value) {
        if (value == null || (value instanceof String) || value.getClass().isPrimitive()) {
            return String.valueOf(value);
        }
        if (value instanceof List) {
            List<?> list = (List<?>) value;
            if (!list.isEmpty()) {
                StringBuilder jsonSb = new StringBuilder("[");
                for (Object obj : list) {
                    jsonSb.append(toJsonString(obj));
                    jsonSb.append(",");
                }
                // The list is non-empty here, so there is always a trailing comma to drop.
                jsonSb.setLength(jsonSb.length() - 1);
                jsonSb.append("]");
                return jsonSb.toString();
            }
            return "[]";
        }
        return new Gson().toJson(value);
    }

    /**
     * receiver is milliseconds since the epoch, formatted in the default locale and time zone. An
     * invalid pattern makes SimpleDateFormat throw; the error is logged and the raw number is
     * returned as text.
     */
    public static final String formatTime(long receiver, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(receiver)).toString();
        } catch (Exception e) {
            AppLog.error("Long.toTimeStr", e);
            return String.valueOf(receiver);
        }
    }

    /**
     * Sets per-corner radii on a GradientDrawable, or on every child of a StateListDrawable, after
     * mutate so that other users of the same resource keep their corners. Radii go in as an x,y
     * pair per corner in the order top-left, top-right, bottom-right, bottom-left, which is why
     * each value appears twice. Other drawable types, and a StateListDrawable whose constant state
     * isn't a DrawableContainerState, come back unchanged; null returns null.
     */
    public static final Drawable setDrawableCornerRadii(Drawable drawable, float topLeft, float topRight, float bottomRight, float bottomLeft) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof GradientDrawable) {
            Drawable mutate = drawable.mutate();
            GradientDrawable gradientDrawable = (GradientDrawable) (mutate instanceof GradientDrawable ? mutate : null);
            if (gradientDrawable != null) {
                gradientDrawable.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft});
                drawable = gradientDrawable;
            }
            return drawable;
        }
        if (drawable instanceof StateListDrawable) {
            Drawable mutate = drawable.mutate();
            StateListDrawable stateDrawable = (StateListDrawable) (mutate instanceof StateListDrawable ? mutate : null);
            if (stateDrawable != null) {
                Drawable.ConstantState constantState = stateDrawable.getConstantState();
                DrawableContainer.DrawableContainerState containerState = (DrawableContainer.DrawableContainerState) (constantState instanceof DrawableContainer.DrawableContainerState ? constantState : null);
                if (containerState != null) {
                    Drawable[] children = containerState.getChildren();
                    if (children != null) {
                        int length = children.length;
                        for (int i = 0; i < length; i++) {
                            Drawable it = children[i];
                            if (it != null) {
                                // Children are handled by recursion, so a GradientDrawable inside
                                // a nested state list is reached too, and children of other types
                                // are left alone.
                                setDrawableCornerRadii(it, topLeft, topRight, bottomRight, bottomLeft);
                            }
                        }
                    }
                }
                drawable = stateDrawable;
            }
        }
        return drawable;
    }

    /**
     * Resolves the tint for the drawable's current state, using 0 when no state matches; gives
     * null when either tint or tintMode is missing.
     */
    @Nullable
    public static PorterDuffColorFilter createTintFilter(@NonNull Drawable drawable, @Nullable ColorStateList tint, @Nullable PorterDuff.Mode tintMode) {
        if (tint == null || tintMode == null) {
            return null;
        }
        return new PorterDuffColorFilter(tint.getColorForState(drawable.getState(), 0), tintMode);
    }

    public static final String nullToEmpty(String receiver) {
        return receiver != null ? receiver : "";
    }

    /**
     * Writes the version captured by isVersionChanged. It does nothing when the name is empty or
     * the code is 0, for example when no version change has been seen in this process.
     */
    public static void saveRouterVersion(Context context) {
        if (!TextUtils.isEmpty(routerVersionName) && routerVersionCode != 0) {
            context.getSharedPreferences("SP_AROUTER_CACHE", Context.MODE_PRIVATE).edit().putString("LAST_VERSION_NAME", routerVersionName).putInt("LAST_VERSION_CODE", routerVersionCode).apply();
        }
    }

    /**
     * Returns the resolved attribute's raw data, which is the ARGB value for a color attribute; an
     * attribute the theme doesn't define gives defaultValue.
     */
    @ColorInt
    public static int getAttrDataOrDefault(@NonNull Context context, @AttrRes int attrRes, @ColorInt int defaultValue) {
        TypedValue typedValue = resolveThemeAttr(context, attrRes);
        return typedValue != null ? typedValue.data : defaultValue;
    }

    /**
     * Only null and "" are replaced; a blank string such as " " comes back as is.
     */
    public static final String emptyToDefault(String str, String defaultValue) {
        return (str == null || str.length() == 0) ? defaultValue : str;
    }

    /**
     * Resource references are resolved through AppCompatResources so color state lists are
     * inflated by AppCompat on every API level. Falls back to the TypedArray's own value when the
     * index has no resource id or AppCompat returns null.
     */
    @Nullable
    public static ColorStateList getColorStateListCompat(@NonNull Context context, @NonNull TypedArray attributes, @StyleableRes int index) {
        if (attributes.hasValue(index)) {
            int resourceId = attributes.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList colorStateList = AppCompatResources.getColorStateList(context, resourceId);
                if (colorStateList != null) {
                    return colorStateList;
                }
            }
        }
        return attributes.getColorStateList(index);
    }

    /**
     * Default-argument helper: when bit 2 of mask is set, the fallback is "", otherwise null.
     */
    public static String optStringOrEmpty(JSONObject receiver, String name, String fallback, int mask, Object unused) {
        return optStringFallback(receiver, name, (mask & 2) != 0 ? "" : null);
    }

    /**
     * TintTypedArray counterpart of getColorStateListCompat, with the same lookup order.
     */
    @Nullable
    public static ColorStateList getTintColorStateList(@NonNull Context context, @NonNull TintTypedArray attributes, @StyleableRes int index) {
        if (attributes.hasValue(index)) {
            int resourceId = attributes.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList colorStateList = AppCompatResources.getColorStateList(context, resourceId);
                if (colorStateList != null) {
                    return colorStateList;
                }
            }
        }
        return attributes.getColorStateList(index);
    }

    /**
     * null unboxes to 0 instead of throwing.
     */
    public static final int unboxOrZero(Integer num) {
        return num != null ? num.intValue() : 0;
    }

    /**
     * Queries the _data column of uri and returns the value in the first row, or null when the
     * cursor is null or empty. The finally block closes the cursor on every path, including when
     * the column is missing and getColumnIndexOrThrow throws.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {"_data"};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Any Number converts with intValue, so 3.9 becomes 3 and a long beyond int range keeps only
     * its low 32 bits. Other objects are parsed from toString: "12" gives 12, while "1.5" fails,
     * is logged and leaves fallback. null returns fallback.
     */
    public static final int toIntOr(Object receiver, int fallback) {
        if (receiver != null) {
            if (receiver instanceof Integer || receiver instanceof Number) {
                fallback = ((Number) receiver).intValue();
            } else {
                try {
                    fallback = Integer.parseInt(receiver.toString());
                } catch (Exception e) {
                    AppLog.exception(e);
                }
            }
        }
        return fallback;
    }

    /**
     * Drawable counterpart of getColorStateListCompat: AppCompatResources first, then the
     * TypedArray's own drawable.
     */
    @Nullable
    public static Drawable getDrawableCompat(@NonNull Context context, @NonNull TypedArray attributes, @StyleableRes int index) {
        if (attributes.hasValue(index)) {
            int resourceId = attributes.getResourceId(index, 0);
            if (resourceId != 0) {
                Drawable drawable = AppCompatResources.getDrawable(context, resourceId);
                if (drawable != null) {
                    return drawable;
                }
            }
        }
        return attributes.getDrawable(index);
    }

    /**
     * Delegates to toLongFallback with 0 as the fallback.
     */
    public static final long toLongOrZero(Object receiver) {
        return toLongFallback(receiver, 0L);
    }

    /**
     * Default-argument helper: bit 1 of mask replaces callback with null. httpListener is not
     * read, and execute receives null as its second argument.
     */
    public static void callWithDefaults(HttpRequest request, SimpleHttp.Callback callback, SimpleHttp.Listener httpListener, int mask, Object unused) {
        request.execute((mask & 1) != 0 ? null : callback, null);
    }

    /**
     * Long counterpart of toIntOr: any Number converts with longValue, other objects are parsed
     * from toString, so "42" gives 42, while "abc" is logged and leaves fallback.
     */
    public static final long toLongFallback(Object receiver, long fallback) {
        if (receiver != null) {
            if (receiver instanceof Long || receiver instanceof Number) {
                fallback = ((Number) receiver).longValue();
            } else {
                try {
                    fallback = Long.parseLong(receiver.toString());
                } catch (Exception e) {
                    AppLog.error("parseLong", e);
                }
            }
        }
        return fallback;
    }

    /**
     * Computes the device id once and reuses it; while DeviceUtil returns an empty value, the next
     * call asks again.
     */
    @UiThread
    public static String getNetworkId() {
        if (TextUtils.isEmpty(networkId)) {
            networkId = DeviceUtil.getDeviceId();
        }
        return networkId;
    }

    /**
     * Maps six numeric mode values to a PorterDuff.Mode; any other value returns the mode argument
     * unchanged, which serves as the default.
     */
    public static PorterDuff.Mode toPorterDuffMode(int i, PorterDuff.Mode mode) {
        if (i == 3) {
            return PorterDuff.Mode.SRC_OVER;
        }
        if (i == 5) {
            return PorterDuff.Mode.SRC_IN;
        }
        if (i == 9) {
            return PorterDuff.Mode.SRC_ATOP;
        }
        switch (i) {
            case 14:
                return PorterDuff.Mode.MULTIPLY;
            case 15:
                return PorterDuff.Mode.SCREEN;
            case 16:
                return PorterDuff.Mode.ADD;
            default:
                return mode;
        }
    }

    /**
     * Asks each parser, in list order, for the orientation of the same stream and returns the
     * first answer other than -1; it returns -1 when no parser knows or is is null. A stream
     * without mark support is wrapped in a RecyclableBufferedInputStream that borrows buffers from
     * byteArrayPool. The stream is marked once and reset after every parser, even one that throws,
     * so each parser starts from the same position. A parser that reads past the 5242880-byte mark
     * limit may make that reset fail.
     */
    public static int getImageOrientation(@NonNull List<ImageHeaderParser> parsers, @Nullable InputStream is, @NonNull ArrayPool byteArrayPool) {
        try {
            if (is == null) {
                return -1;
            }
            if (!is.markSupported()) {
                is = new RecyclableBufferedInputStream(is, byteArrayPool);
            }
            is.mark(5242880);
            int size = parsers.size();
            for (int i = 0; i < size; i++) {
                ImageHeaderParser parser = parsers.get(i);
                int orientation;
                try {
                    orientation = parser.getOrientation(is, byteArrayPool);
                } finally {
                    is.reset();
                }
                if (orientation != -1) {
                    return orientation;
                }
            }
            return -1;
        } catch (Throwable t) {
            // rethrow passes the original throwable through unchanged, checked exceptions
            // included, even though this method declares none.
            throw rethrow(t);
        }
    }

    /**
     * Plays the animators together and forces the set's length to the latest end time among them.
     * A ValueAnimator from 0 to 0 with that duration is put at the front of the caller's list, so
     * the list must be mutable and grows by one. For example, animators with delay 100 and
     * duration 200, and with delay 0 and duration 250, give a 300 ms placeholder.
     */
    public static void playAnimatorsTogether(@NonNull AnimatorSet animatorSet, @NonNull List<Animator> animators) {
        long totalDuration = 0;
        int size = animators.size();
        for (int i = 0; i < size; i++) {
            Animator animator = animators.get(i);
            totalDuration = Math.max(totalDuration, animator.getStartDelay() + animator.getDuration());
        }
        ValueAnimator dummyAnimator = ValueAnimator.ofInt(0, 0);
        dummyAnimator.setDuration(totalDuration);
        animators.add(0, dummyAnimator);
        animatorSet.playTogether(animators);
    }

    /**
     * Gives a key name for an Android key code; many of these equal display texts in the
     * getKeyMapping table, such as Backspace and ArrowUp. F keys are computed, so 131 gives F1 and
     * 142 gives F12. Codes without a case return the typed character, so for letters and digits
     * the result depends on character, not on keyCode.
     */
    public static String keyNameOf(int keyCode, char character) {
        if (keyCode >= 131 && keyCode <= 142) {
            return StringBuilders.newBuilder("F").append((keyCode - 131) + 1).toString();
        }
        if (keyCode == 66) {
            return "Enter";
        }
        if (keyCode == 67) {
            return "Backspace";
        }
        if (keyCode == 69) {
            return "-";
        }
        if (keyCode == 70) {
            return "=";
        }
        if (keyCode == 73) {
            return "\\";
        }
        if (keyCode == 74) {
            return ";";
        }
        if (keyCode == 76) {
            return "/";
        }
        if (keyCode == 115) {
            return "CapsLock";
        }
        if (keyCode == 143) {
            return "numlock";
        }
        // 160 gives lower-case "enter", a string different from the "Enter" returned for 66.
        if (keyCode == 160) {
            return "enter";
        }
        if (keyCode == 92) {
            return "PageUp";
        }
        if (keyCode == 93) {
            return "PageDown";
        }
        if (keyCode == 111) {
            return "Escape";
        }
        if (keyCode == 112) {
            return "Del";
        }
        if (keyCode == 122) {
            return "Home";
        }
        if (keyCode == 123) {
            return "End";
        }
        switch (keyCode) {
            case 19:
                return "ArrowUp";
            case 20:
                return "ArrowDown";
            case 21:
                return "ArrowLeft";
            case 22:
                return "ArrowRight";
            default:
                switch (keyCode) {
                    case 55:
                        return ",";
                    case 56:
                        return ".";
                    case 57:
                    case 58:
                        return "Alt";
                    case 59:
                    case 60:
                        return "Shift";
                    case 61:
                        return "Tab";
                    case 62:
                        return "space";
                    default:
                        switch (keyCode) {
                            // Codes 154 to 158 share names with main keys: 154 and 76 both give
                            // "/", and 156 and 69 both give "-", so the name alone doesn't tell
                            // the numpad from the main keys.
                            case 154:
                                return "/";
                            case 155:
                                return "*";
                            case 156:
                                return "-";
                            case 157:
                                return "+";
                            case 158:
                                return ".";
                            default:
                                return String.valueOf(character);
                        }
                }
        }
    }

    /**
     * Translates an Android KeyEvent code into the key-code numbering used by the getKeyMapping
     * table, where A is 65 and F1 is 112. Codes with no case here come back as fallback unchanged.
     */
    public static int toWindowsKeyCode(int keyCode, int fallback) {
        // Letters: 29 + 36 = 65 and 54 + 36 = 90, the table's A and Z codes.
        if (keyCode >= 29 && keyCode <= 54) {
            return keyCode + 36;
        }
        // Digits: 7 + 41 = 48 and 16 + 41 = 57, the table's 0 and 9 codes.
        if (keyCode >= 7 && keyCode <= 16) {
            return keyCode + 41;
        }
        // Numpad digits map onto the table's Num0..Num9 codes: 144 - 48 = 96.
        if (keyCode >= 144 && keyCode <= 153) {
            return keyCode - 48;
        }
        // F keys: 131 - 19 = 112 and 142 - 19 = 123, the table's F1 and F12 codes.
        if (keyCode >= 131 && keyCode <= 142) {
            return keyCode - 19;
        }
        if (keyCode == 92) {
            return 33;
        }
        if (keyCode == 93) {
            return 34;
        }
        if (keyCode == 111) {
            return 27;
        }
        if (keyCode == 112) {
            return 46;
        }
        if (keyCode == 115) {
            return 20;
        }
        if (keyCode == 143) {
            return 144;
        }
        if (keyCode == 160) {
            return 13;
        }
        if (keyCode == 171) {
            return 91;
        }
        if (keyCode == 122) {
            return 36;
        }
        if (keyCode == 123) {
            return 35;
        }
        switch (keyCode) {
            case 19:
                return 38;
            case 20:
                return 40;
            case 21:
                return 37;
            case 22:
                return 39;
            default:
                switch (keyCode) {
                    case 55:
                        return 188;
                    case 56:
                        return 190;
                    // Both codes of the pair that keyNameOf names Alt map to 18, the table's Alt
                    // code.
                    case 57:
                    case 58:
                        return 18;
                    case 59:
                    case 60:
                        return 161;
                    case 61:
                        return 9;
                    case 62:
                        return 32;
                    default:
                        switch (keyCode) {
                            case 66:
                                return 13;
                            case 67:
                                return 8;
                            case 68:
                                return 192;
                            case 69:
                                return 189;
                            case 70:
                                return 187;
                            case 71:
                                return 219;
                            case 72:
                                return 221;
                            case 73:
                                return 220;
                            case 74:
                                return 186;
                            case 75:
                                return 222;
                            case 76:
                                return 191;
                            default:
                                switch (keyCode) {
                                    // Numpad operators map to the codes of the table's Num/, Num*,
                                    // Num-, Num+ and Num. entries: 111, 106, 109, 107 and 110.
                                    case 154:
                                        return 111;
                                    case 155:
                                        return 106;
                                    case 156:
                                        return 109;
                                    case 157:
                                        return 107;
                                    case 158:
                                        return 110;
                                    default:
                                        // Any code not listed above returns fallback, so the
                                        // caller chooses the value for unmapped keys.
                                        return fallback;
                                }
                        }
                }
        }
    }

    /**
     * When bit 2 of mask is set the flag is false, otherwise the value passed in is used.
     */
    public static void setFlagWithDefaults(HttpRequest request, RequestOption option, boolean value, int mask, Object unused) {
        boolean effectiveValue;
        if ((mask & 2) != 0) {
            effectiveValue = false;
        } else {
            effectiveValue = value;
        }
        request.setFlag(option, effectiveValue);
    }

    /**
     * Repacks six input bits into the low six bits of the result in a fixed order: 2 to 1, 4096 to
     * 2, 1 to 4, 2097152 to 8, 1048576 to 16 and 4194304 to 32. All other input bits are dropped.
     * For example, flags 3 gives 1 | 4 = 5, and 4096 | 4194304 gives 2 | 32 = 34.
     */
    public static int convertFlags(int flags) {
        int result = 0;
        if ((flags & 2) != 0) {
            result = 1;
        }
        if ((flags & 4096) != 0) {
            result |= 2;
        }
        if ((flags & 1) != 0) {
            result |= 4;
        }
        if ((2097152 & flags) != 0) {
            result |= 8;
        }
        if ((1048576 & flags) != 0) {
            result |= 16;
        }
        if ((flags & 4194304) != 0) {
            return result | 32;
        }
        return result;
    }

    /**
     * Reads the color from the application's resources without a theme.
     */
    public static final int getColorRes(int id) {
        return CGApp.getApplicationContext().getResources().getColor(id);
    }

    /**
     * Returns the display label for a key item. Type 0 gives the raw name, and type 15 gives its
     * display text when set. The mouse, stick and dpad types give a localized string from
     * ReporterHolder's context. Gamepad buttons give a localized name for ls, rs, back and start,
     * and otherwise the upper-cased name without button_. Types with no case, and gamepad items
     * with an empty name, give an empty string.
     */
    public static String getKeyLabel(KeyMappingItem item) {
        Context context;
        int resId;
        switch (item.type()) {
            case 0:
                return item.name;
            case 1:
                context = ReporterHolder.getContext();
                resId = R.string.gaming_key_selector_btn_mouse_wheel;
                break;
            case 2:
                context = ReporterHolder.getContext();
                resId = R.string.gaming_key_selector_btn_mouse_left;
                break;
            case 3:
                context = ReporterHolder.getContext();
                resId = R.string.gaming_key_selector_btn_mouse_right;
                break;
            case 4:
                context = ReporterHolder.getContext();
                resId = R.string.gaming_key_selector_btn_mouse_middle;
                break;
            case 5:
                context = ReporterHolder.getContext();
                resId = R.string.gaming_key_selector_btn_mouse_up;
                break;
            case 6:
                context = ReporterHolder.getContext();
                resId = R.string.gaming_key_selector_btn_mouse_down;
                break;
            case 7:
                context = ReporterHolder.getContext();
                resId = R.string.gaming_key_selector_btn_mouse_tdlr_wheel;
                break;
            case 10:
                if ("button_ls".equals(item.name)) {
                    context = ReporterHolder.getContext();
                    resId = R.string.gaming_key_selector_btn_ls;
                    break;
                } else if ("button_rs".equals(item.name)) {
                    context = ReporterHolder.getContext();
                    resId = R.string.gaming_key_selector_btn_rs;
                    break;
                } else if ("button_back".equals(item.name)) {
                    context = ReporterHolder.getContext();
                    resId = R.string.gaming_key_selector_btn_back;
                    break;
                } else if ("button_start".equals(item.name)) {
                    context = ReporterHolder.getContext();
                    resId = R.string.gaming_key_selector_btn_start;
                    break;
                } else if (!TextUtils.isEmpty(item.name)) {
                    // For example, button_lb becomes LB and button_a becomes A; the upper-casing
                    // uses the default locale.
                    return item.name.replace("button_", "").toUpperCase();
                } else {
                    return "";
                }
            case 11:
                context = ReporterHolder.getContext();
                resId = R.string.gaming_key_selector_btn_left_ball;
                break;
            case 12:
                context = ReporterHolder.getContext();
                resId = R.string.gaming_key_selector_btn_dpad;
                break;
            case 13:
                context = ReporterHolder.getContext();
                resId = R.string.gaming_key_selector_btn_right_ball;
                break;
            case 15:
                if (TextUtils.isEmpty(item.display)) {
                    context = ReporterHolder.getContext();
                    resId = R.string.gaming_key_selector_btn_combine;
                    break;
                } else {
                    return item.display;
                }
            default:
                return "";
        }
        return context.getString(resId);
    }

    /**
     * Lookup on the application resources without a theme; the check throws if getDrawable returns
     * null.
     */
    public static final Drawable getDrawableRes(int id) {
        Drawable drawable = CGApp.getApplicationContext().getResources().getDrawable(id);
        Intrinsics.checkExpressionValueIsNotNull(drawable, "CGApp.getApplicationCont\u2026sources.getDrawable(this)");
        return drawable;
    }

    /**
     * Uses the Activity's own window manager when context is an Activity, and otherwise the
     * context's window service. The size comes from the default display's metrics in pixels, in
     * the current orientation.
     */
    public static Point getScreenSize(Context context) {
        WindowManager wm;
        DisplayMetrics metrics = new DisplayMetrics();
        if (context instanceof Activity) {
            wm = ((Activity) context).getWindowManager();
        } else {
            wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        wm.getDefaultDisplay().getMetrics(metrics);
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static final int getDimensionPixelSizeRes(int id) {
        return CGApp.getApplicationContext().getResources().getDimensionPixelSize(id);
    }

    /**
     * Preferences file for menu download state, shared by every caller of this accessor.
     */
    public static SharedPreferences getMenuDownloadPrefs() {
        return CGApp.getApplicationContext().getSharedPreferences("cg_menu_download", Context.MODE_PRIVATE);
    }

    public static final String getStringRes(int id) {
        return CGApp.getApplicationContext().getResources().getString(id);
    }

    /**
     * Same mark-and-reset scheme as getImageOrientation. Returns the first type other than
     * UNKNOWN, or UNKNOWN when no parser recognises the stream or is is null.
     */
    @NonNull
    public static ImageHeaderParser.ImageType getImageType(@NonNull List<ImageHeaderParser> parsers, @Nullable InputStream is, @NonNull ArrayPool byteArrayPool) {
        try {
            if (is == null) {
                return ImageHeaderParser.ImageType.UNKNOWN;
            }
            if (!is.markSupported()) {
                is = new RecyclableBufferedInputStream(is, byteArrayPool);
            }
            is.mark(5242880);
            int size = parsers.size();
            for (int i = 0; i < size; i++) {
                ImageHeaderParser parser = parsers.get(i);
                ImageHeaderParser.ImageType type;
                try {
                    type = parser.getType(is);
                } finally {
                    is.reset();
                }
                if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                    return type;
                }
            }
            return ImageHeaderParser.ImageType.UNKNOWN;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static final String getStringFormatted(int resId, Object... formatArgs) {
        return CGApp.getApplicationContext().getResources().getString(resId, Arrays.copyOf(formatArgs, formatArgs.length));
    }

    /**
     * Resolving references means an attribute that points at another attribute or resource ends at
     * the final value. Returns null, not an unfilled TypedValue, when the theme doesn't define the
     * attribute.
     */
    @Nullable
    public static TypedValue resolveThemeAttr(@NonNull Context context, @AttrRes int attrRes) {
        TypedValue typedValue = new TypedValue();
        if (context.getTheme().resolveAttribute(attrRes, typedValue, true)) {
            return typedValue;
        }
        return null;
    }

    /**
     * Only a boolean-typed value counts; an attribute of another type, or one that isn't set,
     * gives defaultValue.
     */
    public static boolean getThemeBoolean(@NonNull Context context, @AttrRes int attrRes, boolean defaultValue) {
        TypedValue typedValue = resolveThemeAttr(context, attrRes);
        if (typedValue == null || typedValue.type != TypedValue.TYPE_INT_BOOLEAN) {
            return defaultValue;
        }
        return typedValue.data != 0;
    }

    /**
     * Colors successive matches of keyword in sb, searching text from startIndex. Each match
     * recurses with depth + 1 from one past the match start, so overlapping matches count and at
     * most six matches (depths 0 to 5) are colored; keyword aa in aaa colors 0-2 and 1-3. text and
     * sb must hold the same characters, because indexes found in text are applied to sb.
     */
    public static void highlightRecursive(int depth, SpannableStringBuilder sb, String text, int startIndex, String keyword) {
        if (depth <= 5 && startIndex >= 0) {
            int i = text.indexOf(keyword, startIndex);
            if (i >= 0) {
                sb.setSpan(new ForegroundColorSpan(CGApp.getApplicationContext().getResources().getColor(com.netease.android.cloudgame.commonui.R.color.default_highlight_color)), i, keyword.length() + i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                highlightRecursive(depth + 1, sb, text, i + 1, keyword);
            }
        }
    }

    /**
     * Returns the raw data of a theme attribute, or throws IllegalArgumentException naming
     * errorMessageName and the attribute's resource name. getResourceName itself throws when
     * attrRes is not a valid resource id.
     */
    public static int getThemeAttrOrThrow(@NonNull Context context, @AttrRes int attrRes, @NonNull String errorMessageName) {
        TypedValue value = resolveThemeAttr(context, attrRes);
        if (value != null) {
            return value.data;
        }
        throw new IllegalArgumentException(String.format("%1$s requires a value for the %2$s attribute to be set in your app theme. You can either set the attribute in your theme or update your theme to inherit from Theme.MaterialComponents (or a descendant).", errorMessageName, context.getResources().getResourceName(attrRes)));
    }

    /**
     * Scales the view evenly and asks KeyLayoutUtil to refresh it; a view that isn't attached to a
     * window is left unchanged.
     */
    public static void applyZoomLevel(View view, int level) {
        if (ViewCompat.isAttachedToWindow(view)) {
            // Levels outside 0 to 10 fall back to 3, and each step away from 3 changes the scale
            // by 0.178: level 3 gives 1.0, level 0 gives 0.466 and level 10 gives 2.246.
            float zoom = ((level < 0 || level > 10 ? 3 : level) - 3) * 0.178f + 1.0f;
            view.setScaleX(zoom);
            view.setScaleY(zoom);
            KeyLayoutUtil.refresh(view);
        }
    }

    public static void putMouseEntry(HashMap<String, KeyMappingView> receiver, String name, int value) {
        receiver.put(name, new KeyMappingView(name, value, 0, ""));
    }

    /**
     * Colors the range from start to start + length; a range outside text makes setSpan throw
     * IndexOutOfBoundsException.
     */
    public static SpannableStringBuilder createColoredSpan(String text, int start, int length, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.setSpan(new ForegroundColorSpan(color), start, length + start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    public static void putGamepadEntry(HashMap<String, KeyMappingView> receiver, String name, int value) {
        receiver.put(name, new KeyMappingView(name, 10, value, ""));
    }

    /**
     * Highlights each non-empty keyword independently on one builder; a null or empty keyword
     * array returns the text without spans.
     */
    public static SpannableStringBuilder highlightAll(String text, String... keywords) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        if (keywords != null && keywords.length != 0) {
            for (String keyword : keywords) {
                if (!TextUtils.isEmpty(keyword)) {
                    highlightRecursive(0, spannableStringBuilder, text, 0, keyword);
                }
            }
        }
        return spannableStringBuilder;
    }

    /**
     * Writes a field declared on DialogFragment itself, not on a subclass, through reflection. A
     * missing field or a wrong value type is rethrown unchanged through rethrow, which
     * showDialogFragment catches to fall back to show.
     */
    public static final <T> void setDialogField(DialogFragment receiver, String name, T value) {
        try {
            Field field = DialogFragment.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(receiver, value);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static void putKeyboardEntry(HashMap<String, KeyMappingView> receiver, String name, int value, String display) {
        receiver.put(name, new KeyMappingView(name, 0, value, display));
    }

    /**
     * Writes to gaming_keyboard_shortcut, while isHideFloatingBall reads the
     * mobile_gaming_keyboard_shortcut file that setMobileHideFloatingBall writes. A null context
     * writes nothing.
     */
    public static void setHideFloatingBall(Context context, boolean ishide) {
        if (context != null) {
            context.getSharedPreferences("gaming_keyboard_shortcut", Context.MODE_PRIVATE).edit().putBoolean("hide_floating_ball", ishide).apply();
        }
    }

    public static void putComboEntry(HashMap<String, KeyMappingView> receiver, String name, int value, String subName, String display) {
        receiver.put(name, new KeyMappingView(name, display, 0, value, subName));
    }

    public static final boolean isActivityAlive(Activity receiver) {
        return receiver != null && !receiver.isFinishing() && !receiver.isDestroyed();
    }

    public static void setMobileHideFloatingBall(Context context, boolean ishide) {
        if (context != null) {
            context.getSharedPreferences("mobile_gaming_keyboard_shortcut", Context.MODE_PRIVATE).edit().putBoolean("hide_floating_ball", ishide).apply();
        }
    }

    /**
     * Looks a provider up by name in providersIndex, which initRouter fills, and returns null when
     * the name is unknown. The returned postcard carries only path and group; routePostcard fills
     * in destination and provider.
     */
    public static Postcard createPostcardByName(String providerName) {
        RouteMeta routeMeta = Warehouse.providersIndex.get(providerName);
        if (routeMeta == null) {
            return null;
        }
        return new Postcard(routeMeta.getPath(), routeMeta.getGroup());
    }

    public static boolean isComboItem(KeyMappingItem item) {
        return item != null && item.type() == 15;
    }

    /**
     * Writes high_fps to gaming_keyboard_shortcut, while setMobileHighFps writes the same key to
     * the mobile file; a null context writes nothing.
     */
    public static void setHighFps(Context context, boolean enable) {
        if (context != null) {
            context.getSharedPreferences("gaming_keyboard_shortcut", Context.MODE_PRIVATE).edit().putBoolean("high_fps", enable).apply();
        }
    }

    public static void checkArgument(boolean expression, @NonNull String errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(errorMessage);
        }
    }

    /**
     * True only for an item with state 0 whose name is one of the three mouse button names from
     * the key table.
     */
    public static boolean isMouseButton(KeyMappingItem item) {
        if (item.state != 0) {
            return false;
        }
        if (TextUtils.isEmpty(item.name)) {
            return false;
        }
        return "mouse_left".equals(item.name) || "mouse_right".equals(item.name) || "mouse_middle".equals(item.name);
    }

    public static void setMobileHighFps(Context context, boolean enable) {
        if (context != null) {
            context.getSharedPreferences("mobile_gaming_keyboard_shortcut", Context.MODE_PRIVATE).edit().putBoolean("high_fps", enable).apply();
        }
    }

    @NonNull
    public static <T> T requireNonNull(@Nullable T obj, @NonNull String message) {
        if (obj != null) {
            return obj;
        }
        throw new NullPointerException(message);
    }

    public static boolean isEmpty(CharSequence charSequence) {
        return charSequence == null || charSequence.length() == 0;
    }

    /**
     * isKeyNameShown reads this key from the same file.
     */
    public static void setKeyNameShow(Context context, boolean isShow) {
        if (context != null) {
            context.getSharedPreferences("gaming_keyboard_shortcut", Context.MODE_PRIVATE).edit().putBoolean("key_name_show", isShow).apply();
        }
    }

    /**
     * A fontScale of 1.3 or more counts as large; isFontScaleHuge uses 2.0.
     */
    public static boolean isFontScaleLarge(@NonNull Context receiver) {
        return receiver.getResources().getConfiguration().fontScale >= 1.3f;
    }

    /**
     * Sets live_clicked to true; none of these helpers sets it back to false.
     */
    public static void markLiveClicked(Context context) {
        if (context != null) {
            context.getSharedPreferences("gaming_keyboard_shortcut", Context.MODE_PRIVATE).edit().putBoolean("live_clicked", true).apply();
        }
    }

    /**
     * StatsReport counterpart of rtcStatsToJson. It keeps candidate pairs with only their googRtt
     * value, and ssrc reports with all their values when any value equals video; other reports are
     * dropped. Unlike rtcStatsToJson, it adds no decoder or network entries, so a null array gives
     * [].
     */
    public static String statsReportsToJson(StatsReport[] reports) {
        JSONArray jsonStats = new JSONArray();
        if (reports != null) {
            try {
                for (StatsReport stats : reports) {
                    JSONObject jsonValue = null;
                    if ("googCandidatePair".equals(stats.type)) {
                        JSONObject jsonValue2 = new JSONObject();
                        jsonValue2.put("type", stats.type);
                        jsonValue2.put("timestamp", stats.timestamp);
                        for (StatsReport.Value value : stats.values) {
                            if ("googRtt".equals(value.name)) {
                                jsonValue2.put(value.name, value.value);
                            }
                        }
                        jsonValue = jsonValue2;
                    } else if ("ssrc".equals(stats.type)) {
                        JSONObject jsonValue3 = new JSONObject();
                        jsonValue3.put("type", stats.type);
                        jsonValue3.put("timestamp", stats.timestamp);
                        boolean isVideo = false;
                        for (StatsReport.Value value : stats.values) {
                            jsonValue3.put(value.name, value.value);
                            if ("video".equals(value.value)) {
                                isVideo = true;
                            }
                        }
                        if (isVideo) {
                            jsonValue = jsonValue3;
                        }
                    }
                    if (jsonValue != null) {
                        jsonStats.put(jsonValue);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonStats.toString();
    }

    public static boolean isFontScaleHuge(@NonNull Context receiver) {
        return receiver.getResources().getConfiguration().fontScale >= 2.0f;
    }

    /**
     * A null item counts as analog. Types 1, 7, 11 and 13 are the ones createKeyView builds as
     * AnalogKeyView or JoyPadBallView.
     */
    public static boolean isAnalogItem(KeyMappingItem item) {
        if (item == null) {
            return true;
        }
        int type = item.type();
        return type == 1 || type == 7 || type == 11 || type == 13;
    }

    /**
     * Combines the property animator that updates the widget's RevealInfo with the platform
     * circular reveal; both run from the current radius to targetRadius around cx, cy. The widget
     * must already have RevealInfo set, because its radius is the start value; without it
     * IllegalStateException is thrown. view must also be a View, because it is cast to one for
     * ViewAnimationUtils.
     */
    @NonNull
    public static Animator createRevealAnimator(@NonNull CircularRevealWidget view, float cx, float cy, float targetRadius) {
        ObjectAnimator revealAnimator = ObjectAnimator.ofObject(view, CircularRevealWidget.CircularRevealProperty.CIRCULAR_REVEAL, CircularRevealWidget.CircularRevealEvaluator.CIRCULAR_REVEAL, new CircularRevealWidget.RevealInfo[]{new CircularRevealWidget.RevealInfo(cx, cy, targetRadius)});
        CircularRevealWidget.RevealInfo revealInfo = view.getRevealInfo();
        if (revealInfo == null) {
            throw new IllegalStateException("Caller must set a non-null RevealInfo before calling this.");
        }
        float startRadius = revealInfo.radius;
        Animator circularRevealAnimator = ViewAnimationUtils.createCircularReveal((View) view, (int) cx, (int) cy, startRadius, targetRadius);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(revealAnimator, circularRevealAnimator);
        return animatorSet;
    }

    /**
     * Reads only the mobile file, which setMobileHideFloatingBall writes; a missing key or a null
     * context gives false.
     */
    public static boolean isHideFloatingBall(Context context) {
        if (context != null) {
            return context.getSharedPreferences("mobile_gaming_keyboard_shortcut", Context.MODE_PRIVATE).getBoolean("hide_floating_ball", false);
        }
        return false;
    }

    /**
     * Defaults to true when the key was never written, but a null context reports false.
     */
    public static boolean isKeyNameShown(Context context) {
        if (context != null) {
            return context.getSharedPreferences("gaming_keyboard_shortcut", Context.MODE_PRIVATE).getBoolean("key_name_show", true);
        }
        return false;
    }

    /**
     * Codes use the numbering of toWindowsKeyCode and the key table: 16, 17, 18 and 20 are the
     * table's Shift, Ctrl, Alt and Caps entries, and 144 is what toWindowsKeyCode returns for
     * Android code 143.
     */
    public static boolean isModifierKey(int keyCode) {
        return 18 == keyCode || 17 == keyCode || 16 == keyCode || 144 == keyCode || 20 == keyCode || 145 == keyCode;
    }

    /**
     * null or empty text hides the TextView with GONE and leaves its old text in place; otherwise
     * the view is shown and the new text set.
     */
    public static final void setTextOrHide(TextView receiver, CharSequence value) {
        boolean isNullOrEmpty;
        if (value != null) {
            isNullOrEmpty = value.length() == 0;
        } else {
            isNullOrEmpty = true;
        }
        if (isNullOrEmpty) {
            receiver.setVisibility(View.GONE);
            return;
        }
        receiver.setVisibility(View.VISIBLE);
        receiver.setText(value);
    }

    /**
     * Euclidean distance; from (0, 0) to (3, 4) gives 5.
     */
    public static float distance(float fromX, float fromY, float toX, float toY) {
        return (float) Math.hypot(toX - fromX, toY - fromY);
    }

    public static boolean isRtl(View view) {
        return ViewCompat.getLayoutDirection(view) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Puts one URI query value into the postcard, typed by the TypeKind ordinal that the route
     * declares. Boolean and numeric kinds are parsed; a parse failure such as "abc" for INT is
     * logged as a warning and nothing is stored. A null typeDef, STRING and any kind not matched
     * here store the value as a string, while PARCELABLE stores nothing. An empty key or value is
     * skipped.
     */
    public static void setPostcardValue(Postcard mPostcard, Integer typeDef, String key, String value) {
        if (!isEmpty(key) && !isEmpty(value)) {
            try {
                if (typeDef != null) {
                    if (typeDef.intValue() == TypeKind.BOOLEAN.ordinal()) {
                        mPostcard.withBoolean(key, Boolean.parseBoolean(value));
                        return;
                    } else if (typeDef.intValue() == TypeKind.BYTE.ordinal()) {
                        mPostcard.withByte(key, Byte.parseByte(value));
                        return;
                    } else if (typeDef.intValue() == TypeKind.SHORT.ordinal()) {
                        mPostcard.withShort(key, Short.parseShort(value));
                        return;
                    } else if (typeDef.intValue() == TypeKind.INT.ordinal()) {
                        mPostcard.withInt(key, Integer.parseInt(value));
                        return;
                    } else if (typeDef.intValue() == TypeKind.LONG.ordinal()) {
                        mPostcard.withLong(key, Long.parseLong(value));
                        return;
                    } else if (typeDef.intValue() == TypeKind.FLOAT.ordinal()) {
                        mPostcard.withFloat(key, Float.parseFloat(value));
                        return;
                    } else if (typeDef.intValue() == TypeKind.DOUBLE.ordinal()) {
                        mPostcard.withDouble(key, Double.parseDouble(value));
                        return;
                    } else if (typeDef.intValue() != TypeKind.STRING.ordinal()) {
                        if (typeDef.intValue() == TypeKind.PARCELABLE.ordinal()) {
                            return;
                        }
                    }
                }
                mPostcard.withString(key, value);
            } catch (Throwable ex) {
                ARouter.logger.warning("ARouter::", "LogisticsCenter setValue failed! " + ex.getMessage());
            }
        }
    }

    /**
     * Rounds by adding 0.5 before the int cast, using the system display density rather than the
     * app's resources; 10 dp at density 2.75 gives 27.5 + 0.5 = 28. The cast truncates toward
     * zero, so -10 dp gives -27.
     */
    public static int dpToPxFloat(float dpValue) {
        return (int) ((dpValue * Resources.getSystem().getDisplayMetrics().density) + 0.5d);
    }

    public static boolean isMediaUri(Uri uri) {
        return uri != null && "content".equals(uri.getScheme()) && "media".equals(uri.getAuthority());
    }

    /**
     * int version of dpToPxFloat with the same rounding.
     */
    public static int dpToPx(int dpValue) {
        return (int) ((dpValue * Resources.getSystem().getDisplayMetrics().density) + 0.5d);
    }

    /**
     * Uses the application's display metrics and truncates without rounding, so 10 dp at density
     * 2.75 gives 27 here but 28 from dpToPx.
     */
    public static final int dipToPx(int value) {
        Resources resources = CGApp.getApplicationContext().getResources();
        Intrinsics.checkExpressionValueIsNotNull(resources, "CGApp.getApplicationContext().resources");
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.getDisplayMetrics());
    }

    /**
     * True for the key table's stick and dpad setting names wasd, udlr, game_pad_left,
     * game_pad_right and game_pad_dpad. A null setting throws NullPointerException from the string
     * switch.
     */
    public static boolean isGamepadSetting(String setting) {
        switch (setting) {
            case "game_pad_dpad":
            case "game_pad_left":
            case "udlr":
            case "wasd":
            case "game_pad_right":
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns the exact float from the context's own display metrics, without rounding.
     */
    public static float dpToPxWithContext(@NonNull Context context, @Dimension(unit = Dimension.DP) int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Two null or empty strings are not equal here, unlike in equalsNullSafe.
     */
    public static final boolean equalsNonEmpty(String receiver, String other) {
        return !TextUtils.isEmpty(receiver) && Objects.equals(receiver, other);
    }

    /**
     * null and "" are treated as equal.
     */
    public static final boolean equalsNullSafe(String receiver, String other) {
        if (receiver == null) {
            receiver = "";
        }
        if (other == null) {
            other = "";
        }
        return Objects.equals(receiver, other);
    }

    /**
     * Integer.MIN_VALUE in either dimension fails, as does a width over 512 or a height over 384;
     * zero and negative sizes pass.
     */
    public static boolean isSizeValid(int maxWidth, int maxHeight) {
        return maxWidth != Integer.MIN_VALUE && maxHeight != Integer.MIN_VALUE && maxWidth <= 512 && maxHeight <= 384;
    }

    /**
     * The PostUpdateRunnable goes onto the view's message queue, so it runs later on the UI
     * thread, not within this call.
     */
    public static final void postUpdate(View view, int... zoomLevel) {
        if (zoomLevel.length < 0) {
            return;
        }
        view.post(new PostUpdateRunnable(view, zoomLevel));
    }

    /**
     * Finishes the activity behind the view unless it is already finishing; a null view, or one
     * with no activity behind it, is ignored.
     */
    public static void finishActivity(@Nullable View view) {
        Activity activity = findActivityOfView(view);
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public static void applyImmersiveMode(Activity activity) {
        enableImmersiveMode(activity);
    }

    /**
     * Keeps at most two decimals and drops trailing zeros, using the default locale's symbols:
     * 3.14159 gives 3.14 and 2.0 gives 2.
     */
    public static final String formatDecimal(double receiver) {
        try {
            return new DecimalFormat("#.##").format(receiver);
        } catch (Exception e) {
            AppLog.error("ExtFunctions", e);
            return String.valueOf(receiver);
        }
    }

    /**
     * Forwards a reflective call to the object passed as notificationManager. For enqueueToast and
     * enqueueToastEx, the first argument is replaced by "android" before the call. If that call
     * throws, the original first argument is put back and the call is made again. Other methods,
     * and calls without arguments, are forwarded unchanged; realInterfaceProxy is not read.
     */
    public static Object invokeToastSafely(Object notificationManager, Object realInterfaceProxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
        if (args == null || args.length <= 0) {
            return method.invoke(notificationManager, args);
        }
        Object originalFirstArg = args[0];
        try {
            if ("enqueueToast".equals(method.getName()) || "enqueueToastEx".equals(method.getName())) {
                // The args array is changed in place, so the original first argument is kept in
                // originalFirstArg for the retry below.
                args[0] = "android";
                return method.invoke(notificationManager, args);
            }
        } catch (Exception e) {
            // retried below with the original first argument
        }
        // Reached for other method names and after a failed first call; in both cases args again
        // holds the caller's first argument.
        args[0] = originalFirstArg;
        return method.invoke(notificationManager, args);
    }

    /**
     * Default-argument helper: bit 2 of mask drops the title and bit 4 the confirm listener.
     * cancelListener is not forwarded, and showDialog receives null in its place.
     */
    public static void showWithDefaults(DialogHelper dialogHelper, Activity activity, String title, Action confirmListener, Action cancelListener, int mask, Object unused) {
        String effectiveTitle;
        Action effectiveConfirmListener;
        if ((mask & 2) != 0) {
            effectiveTitle = null;
        } else {
            effectiveTitle = title;
        }
        if ((mask & 4) != 0) {
            effectiveConfirmListener = null;
        } else {
            effectiveConfirmListener = confirmListener;
        }
        dialogHelper.showDialog(activity, effectiveTitle, effectiveConfirmListener, null);
    }

    /**
     * Formats frames like a printed stack trace, one indented "    at frame" line each with a
     * trailing newline; an empty array gives "".
     */
    public static String stackTraceToString(StackTraceElement[] elements) {
        StringBuilder sb = new StringBuilder();
        for (StackTraceElement e : elements) {
            sb.append("    at ");
            sb.append(e.toString());
            sb.append("\n");
        }
        return sb.toString();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable leaves unchanged whether
        // checked or not. The RuntimeException return type only lets callers write throw
        // rethrow(t), so the compiler sees that path end.
        throw (T) thrown;
    }
}
