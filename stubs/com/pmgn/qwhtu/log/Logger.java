package com.pmgn.qwhtu.log;

import android.util.Log;

/**
 * Stand-in for the outside SDK's logger: hands each line to android.util.Log.
 */
public final class Logger {
    private Logger() {
    }

    public static void log(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }
}
