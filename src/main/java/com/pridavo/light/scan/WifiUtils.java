package com.pridavo.light.scan;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.activeandroid.query.Select;
import com.pridavo.light.R;
import com.pridavo.light.model.Wifi;
import com.pridavo.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The scanning and connection layer over WifiManager and ConnectivityManager. Security codes:
 * 2 open, 4 WEP, 6 WPA/WPA2 with a pre-shared key, 8 EAP, 0 unknown.
 */
public class WifiUtils {

    private static WifiManager wifiManager;
    private static ConnectivityManager connectivityManager;

    /**
     * Whether Wi-Fi was on when the hotspot was turned on (saveWifiState), for restoreWifiState.
     */
    private static boolean wifiEnabledBeforeHotspot;

    /**
     * Set by prepareShare; the next connect hands its network to shareWifi.
     */
    private static boolean sharePending;

    /**
     * The network to upload to the cloud once its connection succeeds (WifiStateManager).
     */
    static Wifi shareWifi;

    public static void init(Context context) {
        Context appContext = context.getApplicationContext();
        wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    public static boolean isWifiConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The state of the Wi-Fi network, or null when there is none.
     */
    public static NetworkInfo getActiveNetworkInfo() {
        return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    }

    public static boolean startScan() {
        return wifiManager.startScan();
    }

    public static WifiInfo getConnectionInfo() {
        return wifiManager.getConnectionInfo();
    }

    public static ScanResult getScanResult(String bssid) {
        List<ScanResult> results = wifiManager.getScanResults();
        if (results != null && bssid != null) {
            for (ScanResult result : results) {
                if (bssid.equalsIgnoreCase(result.BSSID)) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * The scanned networks, merged with the configured networks and the rows of the Wifi table:
     * one entry per network (Wifi.equals), the strongest signal kept, in Wifi.compareWith order.
     */
    public static List<Wifi> scanResults() {
        List<Wifi> wifis = new ArrayList<>();
        List<ScanResult> results = wifiManager.getScanResults();
        if (results == null) {
            return wifis;
        }
        List<Wifi> configured = getSavedWifis();
        for (ScanResult result : results) {
            // Hidden networks have no name to show or connect by.
            if (TextUtils.isEmpty(result.SSID)) {
                continue;
            }
            Wifi wifi = new Wifi(result);
            Wifi stored = findStored(wifi);
            if (stored != null) {
                wifi = stored.updateFrom(wifi);
            }
            for (Wifi config : configured) {
                if (config.equals(wifi)) {
                    wifi.updateFrom(config);
                    break;
                }
            }
            int index = wifis.indexOf(wifi);
            if (index < 0) {
                wifis.add(wifi);
            } else if (wifis.get(index).level < wifi.level) {
                wifis.set(index, wifi);
            }
        }
        Collections.sort(wifis);
        return wifis;
    }

    private static Wifi findStored(Wifi wifi) {
        Wifi stored = null;
        if (!TextUtils.isEmpty(wifi.bssid)) {
            stored = new Select().from(Wifi.class).where("bssid = ?", wifi.bssid).executeSingle();
        }
        if (stored == null) {
            stored = new Select().from(Wifi.class).where("ssid = ?", wifi.ssid)
                    .and("capabilities = ?", wifi.capabilities).executeSingle();
        }
        return stored;
    }

    /**
     * The network Wi-Fi is connected (or connecting) to, or null when there is none.
     */
    public static Wifi getActiveWifi() {
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null) {
            return null;
        }
        Wifi wifi = new Wifi();
        wifi.ssid = normalizeSsid(info.getSSID());
        wifi.bssid = info.getBSSID();
        wifi.level = info.getRssi();
        wifi.networkId = info.getNetworkId();
        if (isInvalid(wifi)) {
            return null;
        }
        ScanResult result = getScanResult(wifi.bssid);
        if (result != null) {
            wifi.capabilities = parseCapabilities(result.capabilities);
        } else {
            List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
            if (configs != null) {
                for (WifiConfiguration config : configs) {
                    if (config.networkId == wifi.networkId) {
                        wifi.capabilities = parseConfiguration(config);
                        break;
                    }
                }
            }
        }
        wifi.setSaved(wifi.networkId > -1);
        return wifi;
    }

    public static List<Wifi> getSavedWifis() {
        List<Wifi> wifis = new ArrayList<>();
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                wifis.add(new Wifi(config));
            }
        }
        return wifis;
    }

    private static int findNetworkId(String ssid, int capabilities) {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                if (TextUtils.equals(normalizeSsid(config.SSID), ssid)
                        && parseConfiguration(config) == capabilities) {
                    return config.networkId;
                }
            }
        }
        return -1;
    }

    /**
     * With withPassword, or when the network has no configuration yet, a configuration with the
     * Wifi's password (and identity, for EAP) is written first; then the network is connected.
     */
    public static boolean connect(Wifi wifi, boolean withPassword) {
        if (sharePending) {
            sharePending = false;
            shareWifi = wifi;
        }
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        int networkId = wifi.networkId;
        if (withPassword || networkId < 0) {
            WifiConfiguration config = createWifiConfiguration(wifi, true);
            int existing = findNetworkId(wifi.ssid, wifi.capabilities);
            networkId = -1;
            if (existing > -1) {
                config.networkId = existing;
                networkId = wifiManager.updateNetwork(config);
            }
            if (networkId < 0) {
                networkId = wifiManager.addNetwork(config);
            }
            if (networkId < 0) {
                return false;
            }
            wifiManager.saveConfiguration();
        }
        return wifiManager.enableNetwork(networkId, true) && wifiManager.reconnect();
    }

    /**
     * quote: a configuration to connect to (SSID and keys in quotes, as the supplicant takes
     * them); without it, the raw values an access point (the hotspot) takes.
     */
    public static WifiConfiguration createWifiConfiguration(Wifi wifi, boolean quote) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quote ? "\"" + wifi.ssid + "\"" : wifi.ssid;
        String password = wifi.password == null ? "" : wifi.password;
        switch (wifi.capabilities) {
            case 4:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                int length = password.length();
                boolean hexKey = (length == 10 || length == 26 || length == 58) && password.matches("[0-9A-Fa-f]*");
                config.wepKeys[0] = quote && !hexKey ? "\"" + password + "\"" : password;
                config.wepTxKeyIndex = 0;
                break;
            case 6:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                boolean hexPsk = password.length() == 64 && password.matches("[0-9A-Fa-f]*");
                config.preSharedKey = quote && !hexPsk ? "\"" + password + "\"" : password;
                break;
            case 8:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
                WifiEnterpriseConfig enterprise = new WifiEnterpriseConfig();
                enterprise.setEapMethod(WifiEnterpriseConfig.Eap.PEAP);
                enterprise.setPhase2Method(WifiEnterpriseConfig.Phase2.MSCHAPV2);
                enterprise.setIdentity(wifi.identify);
                enterprise.setPassword(password);
                config.enterpriseConfig = enterprise;
                break;
            default:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
        }
        return config;
    }

    /**
     * Removes every configured network with this ssid and security; true when one was removed.
     */
    public static boolean forgetNetwork(String ssid, int capabilities) {
        boolean removed = false;
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                if (TextUtils.equals(normalizeSsid(config.SSID), ssid)
                        && parseConfiguration(config) == capabilities
                        && wifiManager.removeNetwork(config.networkId)) {
                    removed = true;
                }
            }
        }
        if (removed) {
            wifiManager.saveConfiguration();
        }
        return removed;
    }

    public static boolean disconnect() {
        return wifiManager.disconnect();
    }

    public static boolean enableWifi() {
        return wifiManager.setWifiEnabled(true);
    }

    public static boolean disableWifi() {
        return wifiManager.setWifiEnabled(false);
    }

    /**
     * The Wi-Fi-off screen's button.
     */
    public static boolean openWifi() {
        return enableWifi();
    }

    /**
     * Notes whether Wi-Fi is on before the hotspot turns it off (WifiHotspot.enableHotspot).
     */
    public static void saveWifiState() {
        wifiEnabledBeforeHotspot = wifiManager.isWifiEnabled();
    }

    /**
     * Turns Wi-Fi back on after the hotspot when it was on before.
     */
    public static void restoreWifiState() {
        if (wifiEnabledBeforeHotspot) {
            wifiEnabledBeforeHotspot = false;
            enableWifi();
        }
    }

    /**
     * The next connection is shared once it succeeds (WifiStateManager).
     */
    public static void prepareShare() {
        sharePending = true;
    }

    /**
     * Drops the quotes the framework puts around an SSID.
     */
    public static String normalizeSsid(String ssid) {
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * The security code of a scan result's capabilities, e.g. "[WPA2-PSK-CCMP][ESS]" gives 6.
     */
    public static int parseCapabilities(String capabilities) {
        if (capabilities == null) {
            return 0;
        }
        if (capabilities.contains("EAP")) {
            return 8;
        }
        if (capabilities.contains("PSK")) {
            return 6;
        }
        if (capabilities.contains("WEP")) {
            return 4;
        }
        return 2;
    }

    public static int parseConfiguration(WifiConfiguration config) {
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return 6;
        }
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return 8;
        }
        if (config.wepKeys != null && config.wepKeys[0] != null) {
            return 4;
        }
        return 2;
    }

    /**
     * e.g. "WPA/WPA2 PSK", or "WPA/WPA2" when concise.
     */
    public static String getSecurityLabel(ScanResult result, boolean concise) {
        String capabilities = result.capabilities == null ? "" : result.capabilities;
        switch (parseCapabilities(capabilities)) {
            case 4:
                return "WEP";
            case 6:
                boolean wpa = capabilities.contains("WPA-");
                boolean wpa2 = capabilities.contains("WPA2-") || capabilities.contains("RSN-");
                String label = wpa && wpa2 ? "WPA/WPA2" : wpa2 ? "WPA2" : "WPA";
                return concise ? label : label + " PSK";
            case 8:
                return concise ? "802.1x" : "802.1x EAP";
            default:
                return AppUtils.getString(R.string.security_none);
        }
    }

    /**
     * A Wifi with no usable name (none, or the framework's "<unknown ssid>").
     */
    public static boolean isInvalid(Wifi wifi) {
        return wifi == null || TextUtils.isEmpty(wifi.ssid) || "<unknown ssid>".equals(wifi.ssid);
    }

    /**
     * The connected network uses strong encryption: WPA/WPA2 or EAP (not open, not WEP).
     */
    public static boolean isNetworkSecure() {
        Wifi wifi = getActiveWifi();
        return wifi != null && (wifi.capabilities == 6 || wifi.capabilities == 8);
    }
}
