package com.pridavo.light.task;

import android.content.Intent;

import com.pridavo.light.scan.WifiStore;
import com.pridavo.light.scan.WifiUtils;
import com.pridavo.util.AppUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Off the main thread, puts the merged scan list into WifiStore and announces it with the
 * scan_result_update local broadcast. A start while a run is going on is dropped.
 */
public class HandleScanResultTask {

    private static final AtomicBoolean running = new AtomicBoolean(false);

    public static void start() {
        if (!running.compareAndSet(false, true)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    WifiStore.setWifiList(WifiUtils.scanResults());
                    AppUtils.sendLocalBroadcast(new Intent("com.pridavo.light.action.scan_result_update"));
                } finally {
                    running.set(false);
                }
            }
        }, "HandleScanResultTask").start();
    }
}
