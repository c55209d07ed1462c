package com.wa.sdk.social.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The part of a game request that names the graph object; carried in WAFBGameRequestData.
 */
public class WAFBGraphObject implements Parcelable {

    public static final Creator<WAFBGraphObject> CREATOR = new Creator<WAFBGraphObject>() {
        @Override
        public WAFBGraphObject createFromParcel(Parcel source) {
            return new WAFBGraphObject();
        }

        @Override
        public WAFBGraphObject[] newArray(int size) {
            return new WAFBGraphObject[size];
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
