/*
 * Turns the device's Wi-Fi access point on and off and reads its state and configuration through
 * WifiManager methods found by reflection. It also lists connected clients from the kernel ARP
 * table. The static block resolves those methods once for all instances, and each instance wraps
 * the system WifiManager of its context. Each reflective call catches its own exceptions, logs
 * them and returns a default: -1, null or false.
 */
package com.pridavo.light.tools;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.pridavo.light.model.ApDevice;
import com.pridavo.light.scan.WifiUtils;
import com.pridavo.util.Logger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 通过反射控制WiFi热点，并读取ARP表获取接入的设备
 */
public class WifiHotspot {
    private static Method wifiApStateMethod;
    private static Method isWifiApEnabledMethod;
    private static Method setWifiApEnabledMethod;
    private static Method getWifiApConfigurationMethod;
    private WifiManager wifiManager = null;
    private Context context;


    static {
        // Matching is by name only. If a name is overloaded, the last one listed is kept. An
        // absent name leaves its field null, so invoke throws and the caller's catch returns the
        // default.
        Method[] wmMethods = WifiManager.class.getDeclaredMethods();
        for (Method method : wmMethods) {
            String methodName = method.getName();
            if (methodName.equals("getWifiApState")) {
                wifiApStateMethod = method;
            } else if (methodName.equals("isWifiApEnabled")) {
                isWifiApEnabledMethod = method;
            } else if (methodName.equals("setWifiApEnabled")) {
                setWifiApEnabledMethod = method;
            } else if (methodName.equals("getWifiApConfiguration")) {
                getWifiApConfigurationMethod = method;
            }
        }
    }//静态代码块,获取所需要的方法

    public WifiHotspot(Context context) {
        this.context = context;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * 打开热点
     */
    public void enableHotspot(WifiConfiguration config) {
        // Saving comes first so the recorded state is the one from before Wi-Fi is turned off
        // here.
        WifiUtils.saveWifiState();
        if (wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
        }
        if (!setHotspotEnabled(config, true)) {
            Logger.error("", "开启热点失败");
        }
    }

    /**
     * 关闭热点
     */
    public void disableHotspot() {
        if (!setHotspotEnabled(null, false)) {
            Logger.error("", "关闭热点失败");
        }
    }

    /**
     * 获取热点状态
     */
    public int getHotspotState() {
        int stateCode = -1;
        try {
            stateCode = (Integer) wifiApStateMethod.invoke(wifiManager);
            // Codes above 10 are shifted down by 10, e.g. 13 becomes 3, so both reported ranges
            // map onto one; -1 means the reflective call failed.
            if (stateCode > 10) {
                stateCode -= 10;
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return stateCode;
    }

    /**
     * 获取热点设置
     */
    public WifiConfiguration getHotspotConfig() {
        WifiConfiguration config = null;
        try {
            config = (WifiConfiguration) getWifiApConfigurationMethod.invoke(wifiManager);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return config;
    }

    /**
     * False when the reflected method is missing, throws, or itself reports false.
     */
    public boolean setHotspotEnabled(WifiConfiguration config, boolean enabled) {
        boolean result = false;
        try {

            result = (Boolean) setWifiApEnabledMethod.invoke(wifiManager, config, enabled);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return result;
    }

    /**
     * 获取接入的设备
     */
    public ArrayList<ApDevice> getArpEntries() {
        // Each line is split on runs of spaces. The header is skipped because its first field has
        // no dot, and so is any line with fewer than four fields. Field 0 gives the IP address and
        // field 3 the hardware address. A read error keeps the entries gathered so far.
        ArrayList<ApDevice> result = new ArrayList<>();
        try {
            BufferedReader br = new BufferedReader(new FileReader("/proc/net/arp"));
            String line;
            while ((line = br.readLine()) != null) {
                Logger.debug("/proc/net/arp", line);
                String[] splitted = line.split(" +");
                if (splitted.length < 4 || !splitted[0].contains(".")) {
                    continue;
                }
                ApDevice arpEntry = new ApDevice();
                arpEntry.ip = splitted[0];
                arpEntry.mac = splitted[3];
                result.add(arpEntry);
            }
            br.close();
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return result;
    }


}
