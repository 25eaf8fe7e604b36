package com.valrinix.nvxrb.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Formats byte counts in steps of 1024: B, KB, MB, GB.
 */
public final class SizeFormatter {
    private static final String[] UNITS = {"B", "KB", "MB", "GB"};

    private SizeFormatter() {
    }

    /** The number and its unit, e.g. {"1.5", "MB"}; zero gives {"0", "B"}. */
    public static String[] split(long bytes) {
        double value = bytes;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return new String[]{new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.US)).format(value), UNITS[unit]};
    }

    public static String format(long bytes) {
        String[] parts = split(bytes);
        return parts[0] + parts[1];
    }
}
