package com.pridavo.light.task;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import com.pridavo.app.App;
import com.pridavo.light.R;
import com.pridavo.light.model.ApDevice;
import com.pridavo.light.tools.WifiHotspot;
import com.pridavo.light.utils.AppStorage;
import com.pridavo.light.utils.Prefs;
import com.pridavo.light.view.notification.HotspotNotification;
import com.pridavo.light.view.notification.NotificationHelper;
import com.pridavo.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the access point: while it is on, its clients are read every few seconds on a
 * background thread, kept for getApClients, broadcast to the hotspot screen and counted in the
 * hotspot notification; once it is off, the notification is cancelled.
 */
public class ApCheckTask {
    private static final long INTERVAL = 3000;
    private static Handler handler;
    private static volatile List<ApDevice> apClients = new ArrayList<>();

    private static final Runnable CHECK = new Runnable() {
        @Override
        public void run() {
            WifiHotspot hotspot = new WifiHotspot(App.getApplication());
            // State 3 is "enabled", as HotspotFragment reads it.
            if (hotspot.getHotspotState() != 3) {
                apClients = new ArrayList<>();
                NotificationHelper.cancel(2);
                return;
            }
            ArrayList<ApDevice> clients = hotspot.getArpEntries();
            apClients = clients;
            Intent intent = new Intent("android.net.wifi.WIFI_AP_CLIENT_CONNECT_ACTION");
            intent.putExtra("device_list", clients);
            AppUtils.sendLocalBroadcast(intent);
            // AppStorage.hotspotScreenShown is true only while the hotspot screen is in front.
            boolean notify = Prefs.getDefaultPrefs().getBoolean(AppUtils.getString(R.string.key_notify_hotspot), true);
            if (notify && !AppStorage.hotspotScreenShown) {
                NotificationHelper.notify(new HotspotNotification(clients.size()));
            }
            handler.postDelayed(this, INTERVAL);
        }
    };

    /**
     * Run on each access-point state change; restarts the check at once.
     */
    public static synchronized void start() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("ApCheckTask");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        handler.removeCallbacks(CHECK);
        handler.post(CHECK);
    }

    /**
     * The clients found by the last check; empty while the access point is off.
     */
    public static List<ApDevice> getApClients() {
        return apClients;
    }
}
