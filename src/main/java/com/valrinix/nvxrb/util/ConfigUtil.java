package com.valrinix.nvxrb.util;

import android.content.Context;

/**
 * App configuration. No purchase exists in this program, so the app is never ad-free.
 */
public final class ConfigUtil {
    private ConfigUtil() {
    }

    public static boolean isAdFree(Context context) {
        return false;
    }

    public static boolean isAdEnabled(Context context) {
        return !isAdFree(context);
    }
}
