package app.cloud.game.client.util;

import androidx.annotation.ArrayRes;

import com.netease.android.cloudgame.application.CGApp;

import java.util.Locale;

/**
 * Formats a count of seconds with a format array: [0] minutes, [1] hours and minutes, [2] days
 * and hours; the largest unit that is not zero picks the format.
 */
public final class TimeFormatter {
    public static final TimeFormatter instance = new TimeFormatter();

    private TimeFormatter() {
    }

    public String format(long seconds, @ArrayRes int formats) {
        String[] format = CGApp.getAppResources().getStringArray(formats);
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long days = hours / 24;
        if (days > 0) {
            return String.format(Locale.US, format[2], days, hours % 24);
        }
        if (hours > 0) {
            return String.format(Locale.US, format[1], hours, minutes % 60);
        }
        return String.format(Locale.US, format[0], minutes);
    }
}
