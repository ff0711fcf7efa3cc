/*
 * Holds one device's ip and mac strings; toString prints both in quotes.
 */
package com.pridavo.light.model;

public class ApDevice {
    public String ip;
    public String mac;

    @Override
    public String toString() {
        return "APDevice{" +
                "ip='" + ip + '\'' +
                ", mac='" + mac + '\'' +
                '}';
    }
}
