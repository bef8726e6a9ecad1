/*
 * Holds one watch-history entry (id, name, url and a date stored as a long) and carries it through
 * a Parcel. writeToParcel and the Parcel constructor handle the four fields in one fixed order:
 * int, string, string, long.
 */
package com.prisario.video.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An entry of the browser watch history: a page the user opened, with its name and when it was
 * last watched.
 */
public class WatchItem implements Parcelable {

    private int id;
    private String name;
    private String url;
    private long date;

    public WatchItem() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    /**
     * Reads in exactly the order writeToParcel writes. Changing one side without the other shifts
     * every later field and misreads it.
     */
    protected WatchItem(Parcel in) {
        id = in.readInt();
        name = in.readString();
        url = in.readString();
        date = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(url);
        dest.writeLong(date);
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no content flags are reported.
        return 0;
    }

    public static final Creator<WatchItem> CREATOR = new Creator<WatchItem>() {
        @Override
        public WatchItem createFromParcel(Parcel in) {
            return new WatchItem(in);
        }

        @Override
        public WatchItem[] newArray(int size) {
            return new WatchItem[size];
        }
    };
}
