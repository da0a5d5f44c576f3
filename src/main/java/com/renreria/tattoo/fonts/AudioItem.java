/*
 * Parcelable item that writes no fields. CREATOR is the factory the platform calls when
 * unparcelling: it returns a fresh, empty AudioItem whatever the parcel holds, and newArray makes
 * typed arrays of the requested size.
 */
package com.renreria.tattoo.fonts;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An item of the audio player, as a broadcast carries it.
 */
public class AudioItem implements Parcelable {

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem();
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }
}
