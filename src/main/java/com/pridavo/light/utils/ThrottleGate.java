package com.pridavo.light.utils;

import android.os.SystemClock;

/**
 * Lets an interstitial through at most once in a spell.
 */
public class ThrottleGate {

    private static final long SPELL_MILLIS = 60 * 1000;
    // Starts one spell back, so the first call passes.
    private static long lastAcquired = -SPELL_MILLIS;

    /**
     * True, and the spell starts again, only when the last pass is a full spell ago. Callers run
     * on the main thread and on background threads.
     */
    public static synchronized boolean tryAcquire() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastAcquired < SPELL_MILLIS) {
            return false;
        }
        lastAcquired = now;
        return true;
    }
}
