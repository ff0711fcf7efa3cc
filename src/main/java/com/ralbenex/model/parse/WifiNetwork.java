/*
 * Parse object for the "WiFi" class; each setter puts one field and returns this for chaining.
 * Every string setter except setDeviceId replaces null with an empty string, so those fields are
 * never saved as null. The location is stored as a ParseGeoPoint.
 */
package com.ralbenex.model.parse;

import com.parse.ParseClassName;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

@ParseClassName("WiFi")
public class WifiNetwork extends ParseObject {

    /**
     * bssid：Wi-Fi唯一标识
     */
    public WifiNetwork setBssid(String bssid) {
        if (bssid == null) {
            bssid = "";
        }
        put("bssid", bssid);
        return this;
    }

    /**
     * ssid：Wi-Fi名称
     */
    public WifiNetwork setSsid(String ssid) {
        if (ssid == null) {
            ssid = "";
        }
        put("ssid", ssid);
        return this;
    }

    /**
     * password：密钥
     */
    public WifiNetwork setPassword(String password) {
        if (password == null) {
            password = "";
        }
        put("password", password);
        return this;
    }

    /**
     * capabilities：Wi-Fi加密方式
     */
    public WifiNetwork setCapabilities(int capabilities) {
        put("capabilities", capabilities);
        return this;
    }

    /**
     * wnys_pwd
     */
    public WifiNetwork setWnysPwd(String wnysPassword) {
        if (wnysPassword == null) {
            wnysPassword = "";
        }
        put("wnys_pwd", wnysPassword);
        return this;
    }

    /**
     * shared_pwd：共享密钥
     */
    public WifiNetwork setSharedPwd(String sharedPassword) {
        if (sharedPassword == null) {
            sharedPassword = "";
        }
        put("shared_pwd", sharedPassword);
        return this;
    }

    /**
     * location：地理位置
     */
    public WifiNetwork setLocation(double lat, double lon) {
        put("location", new ParseGeoPoint(lat, lon));
        return this;
    }

    /**
     * device_id：设备ID
     */
    public WifiNetwork setDeviceId(String deviceId) {
        // Unlike the other string setters, this one passes null to put unchanged.
        put("device_id", deviceId);
        return this;
    }

    /**
     * speed_count：速度
     */
    public WifiNetwork setSpeedCount(int speedCount) {
        put("speed_count", speedCount);
        return this;
    }

    /**
     * is_share_canceled：是否已取消共享
     */
    public WifiNetwork setIsShareCanceled(int isShareCanceled) {
        put("is_share_canceled", isShareCanceled);
        return this;
    }

    /**
     * True only when a location exists and its latitude is nonzero, so a stored point at (0, 32.5)
     * counts as having no location.
     */
    public boolean hasLocation() {
        ParseGeoPoint location = getParseGeoPoint("location");
        return location != null && location.getLatitude() != 0;
    }

}
