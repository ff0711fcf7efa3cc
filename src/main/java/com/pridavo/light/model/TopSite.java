/*
 * Describes one site shortcut. It is stored in the TopSites table through ActiveAndroid, filled
 * from JSON by Gson with the same key names, and passed between Android components as a
 * Parcelable. The Parcel constructor and writeToParcel move eight fields in one fixed order, and
 * compareTo orders sites by position from highest to lowest.
 */
package com.pridavo.light.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

@Table(name = "TopSites")
public class TopSite extends Model implements Parcelable, Comparable {

    @Column(name = "name")
    @SerializedName("name")
    public String name;

    @Column(name = "url")
    @SerializedName("url")
    public String url;

    @Column(name = "icon")
    @SerializedName("icon")
    public String icon;

    @Column(name = "iconColor")
    @SerializedName("iconColor")
    public String iconColor;

    @Column(name = "siteColor")
    @SerializedName("siteColor")
    public String siteColor;

    @Column(name = "isOnline")
    @SerializedName("isOnline")
    public int  isOnline;

    @Column(name = "la")
    @SerializedName("la")
    public String label;

    @Column(name = "position")
    @SerializedName("position")
    public int position;

    public TopSite(){

    }

    /**
     * The order must match writeToParcel field for field: six strings starting with url, then
     * isOnline and position as ints.
     */
    protected TopSite(Parcel in) {
        url = in.readString();
        name = in.readString();
        icon = in.readString();
        iconColor = in.readString();
        siteColor = in.readString();
        label = in.readString();
        isOnline = in.readInt();
        position = in.readInt();
    }

    public static final Creator<TopSite> CREATOR = new Creator<TopSite>() {
        @Override
        public TopSite createFromParcel(Parcel in) {
            return new TopSite(in);
        }

        @Override
        public TopSite[] newArray(int size) {
            return new TopSite[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeString(iconColor);
        dest.writeString(siteColor);
        dest.writeString(label);
        dest.writeInt(isOnline);
        dest.writeInt(position);
    }

    /**
     * Subtracts this position from the other's, so larger positions sort first. With this at 1 and
     * the other at 3 the result is 2, which places this after. Any argument that is not a TopSite
     * throws ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        return ((TopSite) o).position - this.position;
    }
}
