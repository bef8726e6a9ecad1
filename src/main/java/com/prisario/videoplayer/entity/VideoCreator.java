/*
 * A Parcelable.Creator for Video: it rebuilds one through Video's Parcel constructor and allocates
 * typed arrays of the requested size.
 */
package com.prisario.videoplayer.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds Video records from a Parcel (Video.CREATOR).
 */
class VideoCreator implements Parcelable.Creator<Video> {

    @Override
    public Video createFromParcel(Parcel in) {
        return new Video(in);
    }

    @Override
    public Video[] newArray(int size) {
        return new Video[size];
    }
}
