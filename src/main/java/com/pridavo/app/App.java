/*
 * Keeps the running Application and a static Handler, and at startup copies the package name and
 * cache directory into AppInfo so the cache classes can build file paths.
 */
package com.pridavo.app;

import android.app.Application;
import android.os.Handler;

import com.pridavo.util.AppInfo;

public class App extends Application {
    private static Application application;
    /**
     * Created when the class is initialized, so it posts to the looper of the thread that loads
     * App.
     */
    private static final Handler handler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        AppInfo.packageName = getPackageName();
        AppInfo.cacheDir = getCacheDir();
    }

    public static Application getApplication() {
        return application;
    }

    public static void postToMainThread(Runnable runnable){
        handler.post(runnable);
    }
}
