/*
 * Turns a user's tap on a network into a connection attempt, either directly or through a password
 * dialog. Each public entry stores the chosen Wifi in a field, returns early on null, and either
 * connects or opens the dialog built from that field. The dialog keeps its confirm button disabled
 * until the input view reports valid input. On confirm it connects, records the typed password and
 * a start time on the matching stored row, and then tells the listener, passing whether the dialog
 * was in share mode.
 */
package com.pridavo.light.scan;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import com.activeandroid.query.Select;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pridavo.light.R;
import com.pridavo.light.model.Wifi;
import com.pridavo.light.utils.Analytics;
import com.pridavo.light.view.component.WifiInputView;

public class WifiConnector {

    /**
     * The wifi field holds the network from the most recent entry call; the dialog reads it for
     * its title and input view.
     */
    private Activity activity;private ConnectListener listener;
    private Wifi wifi;
    public WifiConnector(Activity activity) {
        this.activity = activity;
    }

    public void onWifiClick(Wifi wifi) {
        this.wifi = wifi;
        if (this.wifi == null) {
            return;
        }
        // An unusable network that is not open opens the password dialog instead of
        // connecting directly.
        if (!wifi.isUsable() && !wifi.isOpen()) {
            showConnectDialog(false);
            return;
        }
        // A saved password is copied into the password field before connecting; otherwise connect
        // is called with false.
        if (wifi.hasPassword()) {
            wifi.password = wifi.getPassword();
            WifiUtils.connect(wifi, true);
        } else
            WifiUtils.connect(wifi, false);
        // This direct path never shares, so the listener always receives false here.
        if (listener != null)
            listener.onWifiConnect(wifi, false);
    }

    public void onModifyPassword(Wifi wifi) {
        this.wifi = wifi;
        if (this.wifi == null) {
            return;
        }

        showConnectDialog(false);
    }

    public void showDialog(Wifi wifi, boolean share) {
        this.wifi = wifi;
        if (this.wifi == null) {
            return;
        }
        showConnectDialog(share);
    }

    private void showConnectDialog(final boolean share) {
        // The input view is prefilled from the current wifi and the share flag, and the user's
        // entry is read back from it on confirm.
        final WifiInputView wifiInput = new WifiInputView(activity, wifi, share);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                .title(wifi.ssid).customView(wifiInput, true).backgroundColorRes(R.color.white)
                .negativeText(R.string.cancel);
        if (share)
            builder.positiveText(R.string.share);
        else
            builder.positiveText(R.string.connect);
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                if (share) {
                    WifiUtils.prepareShare();
                }

                Wifi newWifi = wifiInput.getWifi();
                WifiUtils.connect(newWifi, true);

                // Matches on both ssid and capabilities, so a same-named network with different
                // security gets its own row; when none exists, a new row is copied from the entry.
                Wifi preWifi = new Select().from(Wifi.class).where("ssid=?", newWifi.ssid)
                        .and("capabilities=?", newWifi.capabilities)
                        .executeSingle();
                if (preWifi == null)
                    preWifi = new Wifi().updateFrom(newWifi);

                // The typed password goes into tempPassword together with a start time, and the
                // row is saved before the listener runs.
                preWifi.tempPassword = newWifi.password;

                preWifi.startConnectTime = System.currentTimeMillis();
                preWifi.save();

                if (listener != null)
                    listener.onWifiConnect(newWifi, share);

                Analytics.logEvent("Connect dialog,connect button");
            }
        });
        MaterialDialog mb = builder.build();

        final View view = mb.getActionButton(DialogAction.POSITIVE);
        // Starts disabled; the input listener below switches it on and off as the entry becomes
        // valid or invalid.
        view.setEnabled(false);

        wifiInput.setInputChangeListener(new WifiInputView.InputChangeListener() {
            @Override
            public void onInputValidChanged(boolean valid) {
                view.setEnabled(valid);
            }
        });
        // Opens the soft keyboard with the dialog so the password can be typed at once.
        mb.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mb.show();
    }

    public void setListener(ConnectListener listener) {
        this.listener = listener;
    }

    public static interface ConnectListener {
        public void onWifiConnect(Wifi wifi, boolean share);
    }

}
