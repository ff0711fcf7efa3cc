package com.pridavo.util;

import java.io.File;

/**
 * Facts about the running app, set by App.onCreate.
 */
public class AppInfo {
    public static String packageName;
    public static File cacheDir;
}
