/*
 * Carries one news item (cover, title, url, source, category, read count) in public fields, and
 * can be passed between Android components through Parcelable. writeToParcel and the Parcel
 * constructor move the same six values in the same order, and CREATOR is the hook Android calls to
 * rebuild an instance.
 */
package com.pridavo.light.model;

import android.os.Parcel;
import android.os.Parcelable;

public class News implements Parcelable{

    public String cover;
    public String title;
    public String url;
    public String source;
    public String category;
    public int reads;

    public News(){

    }

    /**
     * Reads in exactly the order writeToParcel writes; reordering either side shifts every later
     * value into the wrong field.
     */
    protected News(Parcel in) {
        cover = in.readString();
        title = in.readString();
        url = in.readString();
        source = in.readString();
        category = in.readString();
        reads = in.readInt();
    }

    public static final Creator<News> CREATOR = new Creator<News>() {
        @Override
        public News createFromParcel(Parcel in) {
            return new News(in);
        }

        @Override
        public News[] newArray(int size) {
            return new News[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cover);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(source);
        dest.writeString(category);
        dest.writeInt(reads);
    }

    @Override
    public String toString() {
        return "News{" +
                "cover='" + cover + '\'' +
                ", title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", source='" + source + '\'' +
                ", category='" + category + '\'' +
                ", reads=" + reads +
                '}';
    }
}
