/*
 * Holds one subtitle search result in four fields set by the constructor and read through getters,
 * and carries it between components as a Parcelable.
 */
package com.prisario.mediaplayer.subtitle.download;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One subtitle found by an online search: its file name, language, size and download address.
 */
public class SubtitleInfo implements Parcelable {

    private String name;
    private String language;
    private long size;
    private String url;

    /**
     * Leaves the three strings null and the size 0.
     */
    public SubtitleInfo() {
    }

    public SubtitleInfo(String name, String language, long size, String url) {
        this.name = name;
        this.language = language;
        this.size = size;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * The file size in bytes.
     */
    public long getSize() {
        return size;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them (name, language, size, url);
     * changing one order without the other mixes up the fields.
     */
    protected SubtitleInfo(Parcel in) {
        name = in.readString();
        language = in.readString();
        size = in.readLong();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(language);
        dest.writeLong(size);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by Parcel to rebuild single results and arrays of them.
     */
    public static final Creator<SubtitleInfo> CREATOR = new Creator<SubtitleInfo>() {
        @Override
        public SubtitleInfo createFromParcel(Parcel in) {
            return new SubtitleInfo(in);
        }

        @Override
        public SubtitleInfo[] newArray(int size) {
            return new SubtitleInfo[size];
        }
    };
}
