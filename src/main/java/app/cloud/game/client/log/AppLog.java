package app.cloud.game.client.log;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's log: each call writes one line to the platform log under its tag.
 */
public final class AppLog {
    private static final String TAG = "CGApp";
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private AppLog() {
    }

    private static String join(Object... msg) {
        StringBuilder sb = new StringBuilder();
        for (Object part : msg) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(part instanceof Throwable ? getStackTrace((Throwable) part) : String.valueOf(part));
        }
        return sb.toString();
    }

    public static void d(String tag, Object... msg) {
        Log.d(tag, join(msg));
    }

    public static void debug(String tag, Object... msg) {
        d(tag, msg);
    }

    public static void i(String tag, Object... msg) {
        Log.i(tag, join(msg));
    }

    public static void info(String tag, Object... msg) {
        i(tag, msg);
    }

    public static void warn(String tag, Object... msg) {
        Log.w(tag, join(msg));
    }

    public static void e(String tag, Object... msg) {
        Log.e(tag, join(msg));
    }

    public static void error(String tag, Object... msg) {
        e(tag, msg);
    }

    public static void error(Throwable t) {
        exception(TAG, t);
    }

    public static void exception(Throwable t) {
        exception(TAG, t);
    }

    public static void logException(Throwable t) {
        exception(TAG, t);
    }

    public static void exception(String tag, Throwable t) {
        Log.e(tag, getStackTrace(t));
    }

    public static void exceptionWithMessage(String tag, Throwable t, String message) {
        Log.e(tag, message + "\n" + getStackTrace(t));
    }

    public static String getStackTrace(Throwable t) {
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    public static void print(String msg) {
        Log.i(TAG, msg);
    }

    /** Runs the task on the log's own worker thread, in order. */
    public static void runAsync(Runnable task) {
        EXECUTOR.execute(task);
    }
}
