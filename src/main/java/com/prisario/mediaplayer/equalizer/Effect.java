package com.prisario.mediaplayer.equalizer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An equalizer effect: a named level curve, either a built-in preset or one the user saved.
 */
public class Effect implements Parcelable {

    private String name;
    private int index = -1;
    private boolean preset;
    private float[] levels = new float[0];

    public Effect() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The effect's position in the effect list; -1 for "no effect".
     */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * True for a built-in preset, false for a user effect.
     */
    public boolean isPreset() {
        return preset;
    }

    public void setPreset(boolean preset) {
        this.preset = preset;
    }

    /**
     * The band levels, one per equalizer band.
     */
    public float[] getLevels() {
        return levels;
    }

    public void setLevels(float[] levels) {
        this.levels = levels == null ? new float[0] : levels;
    }

    protected Effect(Parcel in) {
        name = in.readString();
        index = in.readInt();
        preset = in.readInt() != 0;
        levels = in.createFloatArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(index);
        dest.writeInt(preset ? 1 : 0);
        dest.writeFloatArray(levels);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Effect> CREATOR = new Creator<Effect>() {
        @Override
        public Effect createFromParcel(Parcel in) {
            return new Effect(in);
        }

        @Override
        public Effect[] newArray(int size) {
            return new Effect[size];
        }
    };
}
