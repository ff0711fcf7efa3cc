/*
 * Models one Wi-Fi network in three roles: a row of the WiFi table through ActiveAndroid, a JSON
 * object for Gson, and a Parcelable. Instances come from a scan result or a saved
 * WifiConfiguration, and updateFrom merges a newer copy into them. A level of -999 and a networkId
 * of -1 mark values not yet known, and updateFrom skips them. Identity is ssid plus capabilities,
 * not bssid, and compareWith uses WifiStore's current network to decide list order.
 */
package com.pridavo.light.model;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;
import com.pridavo.light.scan.WifiStore;
import com.pridavo.light.scan.WifiUtils;
import com.pridavo.light.utils.BssidUtils;

@Table(name = "WiFi")
public class Wifi extends Model implements Parcelable, Comparable {
    /**
     * Unique bssid with REPLACE means that saving a second row with the same bssid replaces the
     * stored row instead of failing.
     */
    @Column(name = "bssid", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    @SerializedName("bssid")
    public String bssid;

    @Column(name = "ssid")
    @SerializedName("ssid")
    public String ssid;

    @Column(name = "pwd")
    @SerializedName("pwd")
    public String password;

    @Column(name = "lat")
    @SerializedName("lat")
    public double latitude;

    @Column(name = "lng")
    @SerializedName("lng")
    public double longitude;

    @Column(name = "tmpPwd")
    @SerializedName("tmpPwd")
    public String tempPassword;

    @Column(name = "startConnectTime")
    @SerializedName("startConnectTime")
    public long startConnectTime;

    @Column(name = "capabilities")
    @SerializedName("capabilities")
    public int capabilities;

    @Column(name = "wnysPwd")
    @SerializedName("wnysPwd")
    public String wnysPassword;

    @Column(name = "speed")
    @SerializedName("speed")
    public long speed;

    @Column(name = "isShareCanceled")
    @SerializedName("isShareCanceled")
    public int shareCanceled;

    @Column(name = "speed_has_sync")
    @SerializedName("speed_has_sync")
    public int speedHasSync;

    /**
     * 该wifi的标识
     */
    public String identify;

    /**
     * These fields and identify above carry no Column annotation, so ActiveAndroid does not store
     * them. Here -999 means no signal reading, and updateFrom checks for it.
     */
    public int level = -999;

    /**
     * -1 means not configured on the device; the configuration constructor and isUsable test for a
     * value above -1.
     */
    public int networkId = -1;

    public boolean saved;

    public Object tag;

    public Wifi() {
    }


    public Wifi(ScanResult scanResult) {
        bssid = scanResult.BSSID;
        ssid = WifiUtils.normalizeSsid(scanResult.SSID);
        level = scanResult.level;
        capabilities = WifiUtils.parseCapabilities(scanResult.capabilities);
    }

    /**
     * A BSSID that BssidUtils rejects leaves bssid null. capabilities is set before setSaved
     * because setSaved reads it, so saved ends true only for a configured network whose
     * capabilities are not 2.
     */
    public Wifi(WifiConfiguration configuration) {
        if (!BssidUtils.isInvalidBssid(configuration.BSSID)) {
            bssid = configuration.BSSID;
        }
        ssid = WifiUtils.normalizeSsid(configuration.SSID);
        capabilities = WifiUtils.parseConfiguration(configuration);
        networkId = configuration.networkId;

        setSaved(configuration.networkId > -1);
    }

    /**
     * Prefers password and falls back to wnysPassword; when both are empty it returns null rather
     * than an empty string.
     */
    public String getPassword() {
        return !TextUtils.isEmpty(password) ? password : !TextUtils.isEmpty(wnysPassword) ? wnysPassword : null;
    }

    public boolean hasPassword() {
        return !TextUtils.isEmpty(password) || !TextUtils.isEmpty(wnysPassword);
    }

    public boolean hasWnysPassword() {
        return !TextUtils.isEmpty(wnysPassword);
    }

    /**
     * 是否属于万能钥匙候选的wifi
     *
     * @return true：属于，false：不属于
     */
    public boolean isWnysCandidate() {
        // Accepts the same two capability values as isShareable, and only while no wnysPassword is
        // held yet.
        int cap = capabilities;
        return (cap == 4 || cap == 6) && !hasWnysPassword();
    }

    /**
     * Usable means configured or holding a password, and never open (capabilities 2).
     */
    public boolean isUsable() {
        return (networkId > -1 || hasPassword()) && !isOpen();
    }

    public boolean isOpen() {
        return capabilities == 2;
    }

    /**
     * A password that can be shared: WEP (4) or WPA/WPA2 PSK (6).
     */
    public boolean isShareable() {
        return capabilities == 4 || capabilities == 6;
    }

    public boolean isSaved() {
        return saved;
    }

    /**
     * 从另外的{@link Wifi}对象中更新信息
     *
     * @param wifi  附带有新的nid和新的password
     * @return this
     */
    public Wifi updateFrom(Wifi wifi) {
        // ssid and capabilities are always overwritten. bssid, password, identify, networkId and
        // level change only when the source has a real value, so a scan copy with level -70 and
        // networkId -1 updates the signal but keeps this networkId. saved is copied as is, without
        // going through setSaved.
        if (!BssidUtils.isInvalidBssid(wifi.bssid)) {
            bssid = wifi.bssid;
        }
        ssid = wifi.ssid;
        if (!TextUtils.isEmpty(wifi.password)) {
            password = wifi.password;
        }
        if (!TextUtils.isEmpty(wifi.identify)) {
            identify = wifi.identify;
        }
        if (wifi.networkId > -1) {
            networkId = wifi.networkId;
        }
        capabilities = wifi.capabilities;
        if (wifi.level != -999) {
            level = wifi.level;
        }
        saved = wifi.saved;
        return this;
    }

    public void setSaved(boolean saved){
        // Open networks (capabilities 2) are never marked saved, whatever the caller passes.
        if(saved && capabilities != 2){
            this.saved = true;
        }else{
            this.saved = false;
        }
    }

    public boolean hasLocation(){
        // Treats exactly 0,0 as no location, since both doubles default to 0.
        return latitude != 0 || longitude != 0;
    }

    @Override
    public boolean equals(Object o) {
        // Two entries with different bssid but the same ssid and capabilities count as equal. A
        // null o gives false, which compareWith relies on when WifiStore holds no current network.
        return (this == o) || (o != null && getClass() == o.getClass()
                && capabilities == ((Wifi) o).capabilities
                && TextUtils.equals(ssid, ((Wifi) o).ssid));
    }

    public int compareWith(Wifi wifi) {
        // A negative result puts this first. Usable networks come before unusable ones, then the
        // current network, then the stronger signal. With this at -70 and the other at -40 the
        // result is -40 - -70 = 30, so this goes after.
        if (!isUsable()) {
            return wifi.isUsable() ? 1 : wifi.level - level;
        }
        if (!wifi.isUsable()) {
            return -1;
        }
        Wifi currentWifi = WifiStore.getCurrentWifi();
        if (equals(currentWifi)) {
            return -1;
        }
        return wifi.equals(currentWifi) ? 1 : wifi.level - level;
    }

    @Override
    public int compareTo(Object o) {
        return compareWith((Wifi) o);
    }

    @Override
    public int hashCode() {
        // Built from the fields equals compares, so equal networks hash alike.
        return ((ssid == null ? 0 : ssid.hashCode()) * 31) + capabilities;
    }

    @Override
    public String toString() {
        return "Wifi{" +
                "bssid='" + bssid + '\'' +
                ", ssid='" + ssid + '\'' +
                ", pwd='" + password + '\'' +
                ", tmpPwd='" + tempPassword + '\'' +
                ", startConnectTime=" + startConnectTime +
                ", capabilities=" + capabilities +
                ", wnysPwd='" + wnysPassword + '\'' +
                ", identify='" + identify + '\'' +
                ", level=" + level +
                ", networkId=" + networkId +
                ", isSaved=" + saved +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only these seven fields cross the Parcel, in this order. Location, wnysPassword,
        // tempPassword, timing, speed and saved arrive at their defaults on the other side.
        dest.writeString(bssid);
        dest.writeString(ssid);
        dest.writeString(password);
        dest.writeString(identify);
        dest.writeInt(networkId);
        dest.writeInt(capabilities);
        dest.writeInt(level);
    }

    public static final Parcelable.Creator<Wifi> CREATOR = new Parcelable.Creator<Wifi>() {
        public Wifi createFromParcel(Parcel in) {
            // Built with the no-arg constructor and then filled in writeToParcel's order, so level
            // and networkId take the parceled values rather than the -999 and -1 defaults.
            Wifi wifi = new Wifi();
            wifi.bssid = in.readString();
            wifi.ssid = in.readString();
            wifi.password = in.readString();
            wifi.identify = in.readString();
            wifi.networkId = in.readInt();
            wifi.capabilities = in.readInt();
            wifi.level = in.readInt();
            return wifi;
        }

        public Wifi[] newArray(int size) {
            return new Wifi[size];
        }
    };


}
