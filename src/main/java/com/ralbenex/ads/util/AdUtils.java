package com.ralbenex.ads.util;

public class AdUtils {

    /**
     * True for null, empty or whitespace-only text.
     */
    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    /**
     * True when an ad carries social context text.
     */
    public static boolean isSocialContext(String socialContext) {
        return !isBlank(socialContext);
    }
}
