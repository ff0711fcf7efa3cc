/*
 * Tells the user which network the device just joined, adds a hint line, and opens the main screen
 * when tapped.
 */
package com.pridavo.light.view.notification;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.pridavo.light.R;
import com.pridavo.light.activities.MainActivity;
import com.pridavo.light.model.Wifi;
import com.pridavo.light.scan.WifiStore;

public class WifiConnectedNotification extends BaseNotification {

    public WifiConnectedNotification() {
        Wifi wifi = WifiStore.getCurrentWifi();
        // A missing current network, a null ssid and an empty ssid all end up as an empty name, so
        // the title still formats.
        String ssid = wifi == null ? "" : wifi.ssid;
        if (TextUtils.isEmpty(ssid)) ssid = "";
        String msg = context.getString(R.string.notify_wifi_connected, ssid);
        builder.setContentTitle(msg);
        builder.setContentText(context.getString(R.string.notify_wifi_connected_hint));
        builder.setTicker(msg);
    }

    @Override
    public int getLargeIconRes() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.ic_notify_connected_large :
                R.drawable.ic_notify_connected_large_square;
    }

    @Override
    public int getSmallIconRes() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? R.drawable.ic_notify_connected_small :
                super.getSmallIconRes();
    }

    @Override
    protected int getNotifyId() {
        // Id 1 differs from the other notices, so a new post replaces only an earlier connected
        // notice.
        return 1;
    }

    @Override
    protected PendingIntent createContentIntent() {
        Intent intent = new Intent(context, MainActivity.class);
        // Clear-top brings an existing main screen forward instead of stacking another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
