package com.pridavo.util;

import android.util.Log;

/**
 * Log output over android.util.Log.
 */
public class Logger {

    private static final String TAG = "Logger";

    public static void verbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void printStackTrace(Throwable e) {
        Log.e(TAG, "", e);
    }

    /**
     * For exceptions that are expected now and then: logged as a warning.
     */
    public static void logException(Throwable e) {
        Log.w(TAG, String.valueOf(e), e);
    }
}
