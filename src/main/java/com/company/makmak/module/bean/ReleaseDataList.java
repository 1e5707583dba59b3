/*
 * One row that Gson fills from a JSON response and that can also travel between screens as a
 * Parcelable. The parcel constructor and writeToParcel must handle the same seven values in the
 * same order, or every later field reads the wrong value. Only sel can change after creation.
 */
package com.company.makmak.module.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A tag (name) or a nearby place (title, juli in metres, longitude, latitude) offered when
 * publishing. Java, because callers use isSel()/setSel() beside property syntax. sel is kept on
 * the client only: 1 selected, 0 not.
 */
public class ReleaseDataList implements Parcelable {
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("title")
    private String title;
    @SerializedName("juli")
    private String juli;
    @SerializedName("longitude")
    private String longitude;
    @SerializedName("latitude")
    private String latitude;
    /**
     * transient keeps Gson from reading or writing sel, so a freshly parsed row starts at 0; it is
     * still written to the parcel, so a selection survives being passed in an intent.
     */
    private transient int sel;

    /**
     * No-argument constructor, so Gson can build the row and leave unset fields at their defaults.
     */
    public ReleaseDataList() {
    }

    // Reads in the order writeToParcel writes.
    protected ReleaseDataList(Parcel in) {
        id = in.readInt();
        name = in.readString();
        title = in.readString();
        juli = in.readString();
        longitude = in.readString();
        latitude = in.readString();
        sel = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(juli);
        dest.writeString(longitude);
        dest.writeString(latitude);
        // Written last, so the parcel constructor must read it last.
        dest.writeInt(sel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ReleaseDataList> CREATOR = new Creator<ReleaseDataList>() {
        @Override
        public ReleaseDataList createFromParcel(Parcel in) {
            return new ReleaseDataList(in);
        }

        @Override
        public ReleaseDataList[] newArray(int size) {
            return new ReleaseDataList[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getJuli() {
        return juli;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    /**
     * Returns the int flag, not a boolean, despite the is prefix.
     */
    public int isSel() {
        return sel;
    }

    public void setSel(int sel) {
        this.sel = sel;
    }
}
