/*
 * Sets up the app process when it starts. On the main thread it initializes crash reporting, wifi
 * helpers, storage, notifications, the ads SDK, geolocation, the ActiveAndroid database and the ad
 * manager, in that order, then schedules MainService to start five seconds later. A background
 * thread meanwhile runs the startup loader and settles the device id held in AppStorage.deviceId.
 * The handler callback handles no messages, so the handler only serves delayed runnables.
 */
package com.pridavo.light;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.ralbenex.ads.AdManager;
import com.ralbenex.ads.AdManager.AdManagerBuilder;
import com.ralbenex.ads.BannerConfig;
import com.ralbenex.sdk.core.AdsSdk;
import com.pridavo.app.App;
import com.pridavo.light.model.TopSite;
import com.pridavo.light.model.Wifi;
import com.pridavo.light.scan.GeoManager;
import com.pridavo.light.scan.StartupLoader;
import com.pridavo.light.scan.WifiUtils;
import com.pridavo.light.services.MainService;
import com.pridavo.light.utils.AdvertisingIdProvider;
import com.pridavo.light.utils.AppStorage;
import com.pridavo.light.utils.CrashReporter;
import com.pridavo.light.utils.Prefs;
import com.pridavo.light.view.notification.NotificationHelper;
import com.pridavo.util.AppUtils;
import com.pridavo.util.Logger;

public class WifiApplication extends App implements Handler.Callback {

    private Handler handler = new Handler(this);

    @Override
    public void onCreate() {
        super.onCreate();
        CrashReporter.install(this);
        WifiUtils.init(this);
        AppStorage.initialize(this);
        NotificationHelper.init(this);
        AdsSdk.init(this);
        GeoManager.start(this);
        initDatabase();
        initAds();
        // The handler was created with the application on the main thread, so the service is
        // started from the main looper about 5000 ms after onCreate.
        handler.postDelayed(new StartServiceTask(), 5000);
        // Startup loading and the id lookup run off the main thread, so AppStorage.deviceId holds
        // its earlier value until this thread sets it.
        new InitThread().start();
    }


    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    private class StartServiceTask implements Runnable {

        @Override
        public void run() {
            startService(new Intent(App.getApplication(), MainService.class));
        }
    }

    private class InitThread extends Thread {
        @Override
        public void run() {
            try {
                StartupLoader.load(App.getApplication());
                // A stored id shorter than 4 characters counts as unusable. For example, a stored
                // "ab1" (length 3) is replaced by the advertising id, which is then saved so later
                // launches reuse it.
                AppStorage.deviceId = Prefs.getDeviceId();
                // Fall back to the advertising id when no usable id is stored yet
                if (TextUtils.isEmpty(AppStorage.deviceId) || AppStorage.deviceId.length() < 4) {
                    AppStorage.deviceId = AdvertisingIdProvider.getAdvertisingId(App.getApplication());
                    Prefs.setDeviceId(AppStorage.deviceId);
                }
            } catch (Exception e) {
                // Any exception lands here, including one from StartupLoader.load before the
                // stored id is read. The fallback id is kept in memory only and is not written to
                // Prefs.
                AppStorage.deviceId = AppUtils.getFallbackId();
                Logger.printStackTrace(e);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    private void initDatabase() {
        // Registers Wifi and TopSite as ActiveAndroid models. This runs on the main thread before
        // InitThread is started.
        ActiveAndroid.initialize(new Configuration.Builder(this).addModelClasses(Wifi.class, TopSite.class).create());
    }

    private void initAds() {
        // The builder is configured and built before AdManager.start is called on the next
        // statement.
        new AdManagerBuilder(this)
                .setAdStyle(2)
                .setPlacementId("YOUR_FACEBOOK_PLACEMENT_ID")
                .setGoogleAppId("YOUR_ADMOB_APP_ID")
                .setTestDeviceId("YOUR_TEST_DEVICE_ID")
                .setAdLayout(0, new BannerConfig())
                .build();
        AdManager.start();
    }

}
