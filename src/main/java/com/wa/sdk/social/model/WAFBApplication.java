/*
 * A Parcelable with no fields: it writes nothing to a parcel and reads nothing back, so each
 * unparcelling yields a new empty instance.
 */
package com.wa.sdk.social.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The part of a game request that names the application; carried in WAFBGameRequestData.
 */
public class WAFBApplication implements Parcelable {

    public static final Creator<WAFBApplication> CREATOR = new Creator<WAFBApplication>() {
        @Override
        public WAFBApplication createFromParcel(Parcel source) {
            // Reads nothing, matching writeToParcel, so data after this object in an enclosing
            // parcel stays aligned.
            return new WAFBApplication();
        }

        @Override
        public WAFBApplication[] newArray(int size) {
            return new WAFBApplication[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
