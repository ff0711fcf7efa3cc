package com.pridavo.light.utils;

import android.content.Context;
import android.util.Log;

import com.pridavo.util.Logger;

/**
 * Records an uncaught crash in the log, then hands it on to the handler installed before.
 */
public class CrashReporter {

    public static void install(Context context) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                Logger.error("CrashReporter", "uncaught in " + thread.getName() + ": " + Log.getStackTraceString(throwable));
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }
}
