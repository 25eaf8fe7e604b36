package com.valrinix.nvxrb.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Clock times and durations for the battery screens.
 */
public final class TimeFormatter {
    private TimeFormatter() {
    }

    /** The clock time of an epoch time, as "HH:mm". */
    public static String format(long time) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
    }

    /** The time from start to end in hours and minutes, as "1h 05m". */
    public static String formatDuration(long start, long end) {
        long minutes = (end - start) / 60000;
        return String.format(Locale.US, "%dh %02dm", minutes / 60, minutes % 60);
    }
}
