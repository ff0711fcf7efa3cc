/*
 * Describes one app entry. Gson fills it from JSON using the SerializedName keys, or the second
 * constructor fills it from a NiceApps object, which uses a different set of keys.
 */
package com.pridavo.light.model;

import com.google.gson.annotations.SerializedName;
import com.ralbenex.model.parse.NiceApps;

public class NiceApp {

    @SerializedName("package_name")
    public String packageId;

    @SerializedName("title")
    public String name;

    @SerializedName("icon_72")
    public String icon;

    @SerializedName("icon")
    public String largeIcon;

    @SerializedName("cover")
    public String cover;

    @SerializedName("description")
    public String description;

    @SerializedName("short_desc")
    public String shortDescription;

    @SerializedName("lang")
    public String language;

    @SerializedName("size")
    public float size;

    @SerializedName("rating")
    public float rating;

    public NiceApp(){

    }

    /**
     * Key names here differ from the JSON ones. The icon key fills icon here but largeIcon under
     * Gson, and package_id stands in place of package_name.
     */
    public NiceApp(NiceApps niceApps){
        packageId = niceApps.getString("package_id");
        icon = niceApps.getString("icon");
        largeIcon = niceApps.getString("icon_large");
        cover = niceApps.getString("cover");
        name = niceApps.getString("name");
        description = niceApps.getString("intro");
        shortDescription = niceApps.getString("intro_short");
        language = niceApps.getString("la");
        // A missing number leaves size, and below it rating, at the float default 0, so a real 0
        // cannot be told apart from an absent value.
        Number size = niceApps.getNumber("size");
        if(size != null){
            this.size = size.floatValue();
        }
        Number rating = niceApps.getNumber("rate");
        if(rating != null){
            this.rating = rating.floatValue();
        }
    }

    @Override
    public String toString() {
        return "NiceApp{" +
                "packageId='" + packageId + '\'' +
                ", name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", cover='" + cover + '\'' +
                '}';
    }
}
