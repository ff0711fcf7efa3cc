/*
 * Repeats a Wi-Fi scan every ten seconds on this handler's looper: startScan clears pending
 * messages and scans at once, each scan queues the next, and stopScan removes the queued one.
 */
package com.pridavo.light.scan;

import android.os.Handler;
import android.os.Message;

import com.pridavo.util.Logger;

public class WifiScanner extends Handler {

    public void startScan() {
        removeCallbacksAndMessages(null);
        sendEmptyMessage(0);
    }

    public void stopScan() {
        removeMessages(0);
    }

    @Override
    public void handleMessage(Message msg) {
        WifiUtils.startScan();
        Logger.debug("WifiScanner", "startScan");
        // Keep scanning every ten seconds until stopScan() is called
        sendEmptyMessageDelayed(0, 10000);
    }
}
