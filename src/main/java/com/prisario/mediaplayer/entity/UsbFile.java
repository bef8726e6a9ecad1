/*
 * Immutable value object that carries a USB folder between components through a Parcel. Instances
 * come only from create or from CREATOR, so the two fields never change after construction. The
 * field order in writeToParcel must match the order the Parcel constructor reads them.
 */
package com.prisario.mediaplayer.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * A folder on a USB device: its path and the storage access (document tree) uri that grants
 * access to it.
 */
public class UsbFile implements Parcelable {

    private final String path;
    private final String uri;

    private UsbFile(String path, String uri) {
        this.path = path;
        this.uri = uri;
    }

    /**
     * Passes both values through unchanged; either may be null.
     */
    public static UsbFile create(String path, String uri) {
        return new UsbFile(path, uri);
    }

    public String getPath() {
        return path;
    }

    public String getUri() {
        return uri;
    }

    /**
     * The last segment of the path.
     */
    public String getName() {
        // File drops a trailing separator, so "/mnt/usb/Music/" yields "Music"; a null path
        // returns null instead of throwing.
        return path == null ? null : new File(path).getName();
    }

    protected UsbFile(Parcel in) {
        path = in.readString();
        uri = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Path is written before uri, the order the Parcel constructor reads them, so reordering
        // one side alone swaps the fields.
        dest.writeString(path);
        dest.writeString(uri);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UsbFile> CREATOR = new Creator<UsbFile>() {
        @Override
        public UsbFile createFromParcel(Parcel in) {
            return new UsbFile(in);
        }

        @Override
        public UsbFile[] newArray(int size) {
            return new UsbFile[size];
        }
    };
}
