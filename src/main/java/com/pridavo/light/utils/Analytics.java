package com.pridavo.light.utils;

import com.pridavo.util.Logger;

/**
 * Records events and screen views. No analytics service is available, so they go to the log.
 */
public class Analytics {

    public static void logEvent(String event) {
        Logger.info("Analytics", "event: " + event);
    }

    public static void logScreenView(String screen) {
        Logger.info("Analytics", "screen: " + screen);
    }
}
