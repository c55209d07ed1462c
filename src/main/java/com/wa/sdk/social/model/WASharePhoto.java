/*
 * One photo for sharing, given as a bitmap, an image URI or both, plus a caption and a
 * user-generated flag. Values are set on the Builder and copied into final fields when build()
 * passes the builder to the constructor.
 */
package com.wa.sdk.social.model;

import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.Nullable;

public class WASharePhoto {
    private final Bitmap bitmap;
    private final Uri imageUri;
    /**
     * False unless the builder set it, because the builder's boolean field defaults to false.
     */
    private final boolean userGenerated;
    private final String caption;

    public WASharePhoto(WASharePhoto.Builder builder) {
        bitmap = builder.bitmap;
        imageUri = builder.imageUri;
        userGenerated = builder.userGenerated;
        caption = builder.caption;
    }

    @Nullable
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Nullable
    public Uri getImageUri() {
        return imageUri;
    }

    public boolean getUserGenerated() {
        return userGenerated;
    }

    public String getCaption() {
        return caption;
    }

    public static final class Builder implements WAShareContentBuilder {
        Bitmap bitmap;
        Uri imageUri;
        boolean userGenerated;
        String caption;

        public WASharePhoto.Builder setBitmap(@Nullable Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }
        public WASharePhoto.Builder setImageUri(@Nullable Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        public WASharePhoto.Builder setUserGenerated(boolean userGenerated) {
            this.userGenerated = userGenerated;
            return this;
        }

        public WASharePhoto.Builder setCaption(@Nullable String caption) {
            this.caption = caption;
            return this;
        }

        /**
         * Package-private readers that let classes in this package look at a builder's image
         * source before it is built.
         */
        Uri getImageUri() {
            return imageUri;
        }

        Bitmap getBitmap() {
            return bitmap;
        }

        @Override
        public WASharePhoto build() {
            return new WASharePhoto(this);
        }
    }
}
