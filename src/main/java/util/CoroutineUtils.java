package util;

import kotlin.ranges.RangesKt;

/** Number helpers for the app's Java code. */
public final class CoroutineUtils {
    private CoroutineUtils() {
    }

    public static long atLeast(long value, long minimum) {
        return RangesKt.coerceAtLeast(value, minimum);
    }
}
