package com.dalvevio.msegatey;

import android.util.Log;

/**
 * The app's log, written to android.util.Log under the caller's tag.
 */
public final class AppLog {
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void log(String tag, String message, Throwable e) {
        Log.d(tag, message, e);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void debug(String tag, String message, Throwable e) {
        Log.d(tag, message, e);
    }

    public static void verbose(String tag, String message) {
        Log.v(tag, message);
    }
}
