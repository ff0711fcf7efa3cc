package com.pridavo.light.scan;

public class SignalUtils {

    private static final int MIN_RSSI = -100;
    private static final int MAX_RSSI = -55;

    /**
     * The signal level from 0 to numLevels - 1 for an rssi in dBm: -100 and below give 0, -55 and
     * above give numLevels - 1, and the range between is divided evenly.
     */
    public static int calculateSignalLevel(int rssi, int numLevels) {
        if (rssi <= MIN_RSSI) {
            return 0;
        }
        if (rssi >= MAX_RSSI) {
            return numLevels - 1;
        }
        return (rssi - MIN_RSSI) * (numLevels - 1) / (MAX_RSSI - MIN_RSSI);
    }
}
