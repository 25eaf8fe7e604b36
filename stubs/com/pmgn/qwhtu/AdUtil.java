package com.pmgn.qwhtu;

/**
 * Stand-in for the outside ad SDK's helpers: an ad's extra says whether its whole area is
 * clickable.
 */
public final class AdUtil {
    private AdUtil() {
    }

    public static boolean isFullAreaClickable(Object extra) {
        return Boolean.TRUE.equals(extra);
    }
}
