/*
 * On any broadcast delivered to it, logs receipt and starts MainService only if Prefs reports that
 * boot start is enabled.
 */
package com.pridavo.light.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pridavo.light.services.MainService;
import com.pridavo.light.utils.Prefs;
import com.pridavo.util.Logger;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The flag is read before logging; when it is false the broadcast is only logged.
        boolean bootStart = Prefs.isBootStartEnabled();
        Logger.error("BootReceiver", "收到开机广播");
        if (bootStart) {
            Logger.error("BootReceiver", "开机启动");
            Intent service = new Intent(context, MainService.class);
            context.startService(service);
        }
    }
}
