/*
 * Runs as a sticky background service whose single receiver turns system Wi-Fi, screen and hotspot
 * broadcasts into calls on the scan, state and notification helpers. onCreate registers that same
 * receiver twice: with the system for platform actions, and through AppUtils for the local update
 * action. onDestroy undoes both registrations. Network changes also refresh WifiStore's current
 * network and are re-sent as a local broadcast.
 */
package com.pridavo.light.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.pridavo.light.activities.BaseActivity;
import com.pridavo.light.model.Wifi;
import com.pridavo.light.scan.WifiStateManager;
import com.pridavo.light.scan.WifiStore;
import com.pridavo.light.scan.WifiUtils;
import com.pridavo.light.task.ApCheckTask;
import com.pridavo.light.task.HandleScanResultTask;
import com.pridavo.light.task.ScreenOffTask;
import com.pridavo.light.tools.SmartWifiManager;
import com.pridavo.light.utils.NetworkStateUtils;
import com.pridavo.light.utils.Prefs;
import com.pridavo.light.view.notification.NotificationHelper;
import com.pridavo.light.view.notification.UpdateNotification;
import com.pridavo.light.view.notification.WifiConnectedNotification;
import com.pridavo.util.AppUtils;
import com.pridavo.util.Logger;

import java.util.ArrayList;

public class MainService extends Service implements Handler.Callback {

    /**
     * One instance serves both registrations, so onReceive must handle platform and local actions
     * alike.
     */
    private WifiStateReceiver wifiReceiver;
    /**
     * Created while the service is constructed on the main thread, so runnables posted here with a
     * delay run on that thread's looper.
     */
    private Handler handler = new Handler(this);

    @Override
    public void onCreate() {
        super.onCreate();
        wifiReceiver = new WifiStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        registerReceiver(wifiReceiver, filter);

        IntentFilter i1 = new IntentFilter();
        i1.addAction("com.pridavo.light.action.app_update_exist");
        AppUtils.registerLocalReceiver(wifiReceiver, i1);
    }

    @Override
    public void onDestroy() {
        // Both unregister calls are needed; skipping one leaves the receiver registered after the
        // service is gone.
        unregisterReceiver(wifiReceiver);
        AppUtils.unregisterLocalReceiver(wifiReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A service restarted under START_STICKY can receive a null intent, hence the check before
        // logging.
        if (intent != null) {
            Logger.info("MainService", intent.getAction());
        }
        return START_STICKY;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            default:
                break;
        }
        return true;
    }

    private void handleNetworkState(NetworkInfo.DetailedState state) {
        // On connect, posts the connected notification after 2000 ms, but only when
        // BaseActivity.isForeground() is false and the user preference allows it. On disconnect,
        // cancels notification 1 at once.
        if (NetworkStateUtils.isConnected(state)) {
            if (!BaseActivity.isForeground() && Prefs.isShowConnectedNotify()) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NotificationHelper.notify(new WifiConnectedNotification());
                    }
                }, 2000);
            }
        } else if (NetworkStateUtils.isDisconnected(state)) {
            NotificationHelper.cancel(1);
        }
    }

    private class WifiStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            Logger.debug("MainService", "action:" + action);
            if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
                // Passes the new supplicant state and the error code, or -1 when the intent
                // carries no error code.
                WifiStateManager.handleSupplicantError((SupplicantState)
                                intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE),
                        intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1));
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // Order matters here. A scan-result pass starts, then this same intent is
                // relabelled state_change with the detailed state under extra and re-sent locally.
                // The notification is handled next, and only then is WifiStore's current network
                // refreshed, before WifiStateManager sees the state.
                if (networkInfo != null) {
                    HandleScanResultTask.start();
                    NetworkInfo.DetailedState state = networkInfo.getDetailedState();
                    Logger.debug("MainService", "detailedState:" + state);
                    intent.putExtra("extra", state);
                    intent.setAction("com.pridavo.light.action.state_change");
                    AppUtils.sendLocalBroadcast(intent);
                    handleNetworkState(state);
                    WifiStore.setCurrentWifi(WifiUtils.getActiveWifi());
                    WifiStateManager.handleNetworkState(state);
                }
            } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                HandleScanResultTask.start();
            } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                // UNKNOWN is the fallback when the extra is absent, and that value clears nothing.
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                        WifiManager.WIFI_STATE_UNKNOWN);
                if (state == WifiManager.WIFI_STATE_DISABLED) {
                    // Only the disabled state clears the current network and the list; the two
                    // local broadcasts below go out for every Wi-Fi state change.
                    WifiStore.setCurrentWifi(null);
                    WifiStore.setWifiList(new ArrayList<Wifi>());
                }
                AppUtils.sendLocalBroadcast(new Intent("com.pridavo.light.action.scan_result_update"));
                AppUtils.sendLocalBroadcast(new Intent("com.pridavo.light.action.wifi_toggle"));
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                SmartWifiManager.onScreenStateChanged(true);
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // SmartWifiManager hears of the screen change before ScreenOffTask runs.
                SmartWifiManager.onScreenStateChanged(false);
                ScreenOffTask.run();
            } else if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {
                ApCheckTask.start();
            } else if (TextUtils.equals("com.pridavo.light.action.app_update_exist", action)) {
                // The notification text comes from the intro extra, which is null when the sender
                // leaves it out.
                NotificationHelper.notify(new UpdateNotification(intent.getStringExtra("intro")));
            }
        }
    }

}
