/*
 * Holds one optional local video URI, set on a Builder and copied into the immutable object by
 * build(); the object can write that URI into a Parcel.
 */
package com.wa.sdk.social.model;

import android.net.Uri;
import android.os.Parcel;
import android.support.annotation.Nullable;

public class WAShareVideo {

    private final Uri localUri;

    WAShareVideo(Builder builder) {
        this.localUri = builder.localUri;
    }

    @Nullable
    public Uri getLocalUri() {
        return localUri;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The flags argument is not forwarded; the Uri is always written with flags 0.
        dest.writeParcelable(this.localUri, 0);
    }

    public static final class Builder implements WAShareContentBuilder {

        Uri localUri;

        public Builder setLocalUri(@Nullable Uri localUri) {
            this.localUri = localUri;
            return this;
        }

        public WAShareVideo build() {
            return new WAShareVideo(this);
        }
    }
}
