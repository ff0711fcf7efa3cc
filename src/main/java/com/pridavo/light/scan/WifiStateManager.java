package com.pridavo.light.scan;

import android.location.Location;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.activeandroid.query.Select;
import com.pridavo.light.model.Wifi;
import com.pridavo.light.utils.AppStorage;
import com.pridavo.light.utils.NetworkStateUtils;
import com.ralbenex.model.parse.WifiNetwork;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a typed password once its connection succeeds, drops it on an authentication error, and
 * uploads a network prepared for sharing (WifiUtils.prepareShare) once it is connected.
 */
public class WifiStateManager {

    /**
     * Run by MainService after WifiStore's current network is set for this state.
     */
    public static void handleNetworkState(NetworkInfo.DetailedState state) {
        if (!NetworkStateUtils.isConnected(state)) {
            return;
        }
        Wifi current = WifiStore.getCurrentWifi();
        for (Wifi row : pendingRows()) {
            if (row.equals(current)) {
                row.password = row.tempPassword;
                row.tempPassword = null;
                row.save();
            }
        }
        Wifi share = WifiUtils.shareWifi;
        if (share != null && share.equals(current)) {
            WifiUtils.shareWifi = null;
            upload(current, share.password);
        }
    }

    /**
     * An authentication error keeps nothing of the attempt: its typed password is dropped, and so
     * are the configuration it wrote and the share.
     */
    public static void handleSupplicantError(SupplicantState state, int error) {
        if (error != WifiManager.ERROR_AUTHENTICATING) {
            return;
        }
        for (Wifi row : pendingRows()) {
            if (TextUtils.equals(row.password, row.tempPassword)) {
                row.password = null;
            }
            row.tempPassword = null;
            row.save();
            WifiUtils.forgetNetwork(row.ssid, row.capabilities);
        }
        WifiUtils.shareWifi = null;
    }

    /**
     * The rows of the Wifi table holding a typed password that has not connected yet.
     */
    private static List<Wifi> pendingRows() {
        List<Wifi> rows = new Select().from(Wifi.class).execute();
        List<Wifi> pending = new ArrayList<>();
        for (Wifi row : rows) {
            if (!TextUtils.isEmpty(row.tempPassword)) {
                pending.add(row);
            }
        }
        return pending;
    }

    private static void upload(Wifi wifi, String password) {
        WifiNetwork network = new WifiNetwork()
                .setBssid(wifi.bssid)
                .setSsid(wifi.ssid)
                .setPassword(password)
                .setCapabilities(wifi.capabilities);
        // Until WifiApplication's InitThread settles it, there is no device id to send.
        if (AppStorage.deviceId != null) {
            network.setDeviceId(AppStorage.deviceId);
        }
        Location location = GeoManager.getLocation();
        if (location != null) {
            network.setLocation(location.getLatitude(), location.getLongitude());
        }
        network.saveInBackground();
    }
}
