/*
 * Holds a Wifi reference; setWifi stores it and always returns false.
 */
package com.pridavo.light.tools;

import com.pridavo.light.model.Wifi;

public class ArpDetector {
    private Wifi wifi;
    private String tag = "ArpDetector";

    public boolean setWifi(Wifi wifi) {
        this.wifi = wifi;
        return false;
    }
}
