/*
 * Link share content that adds a description, a title and an image URI to the common share fields.
 * The Builder collects all values, including the inherited common ones. build() passes the builder
 * to the package-private constructor, which first lets WAShareContent copy the shared fields.
 */
package com.wa.sdk.social.model;

import android.net.Uri;
import android.support.annotation.Nullable;

public class WAShareLinkContent extends WAShareContent {
    private final String contentDescription;
    private final String contentTitle;
    private final Uri imageUri;

    WAShareLinkContent(WAShareLinkContent.Builder builder) {
        super(builder);
        contentDescription = builder.contentDescription;
        contentTitle = builder.contentTitle;
        imageUri = builder.imageUri;
    }

    public String getContentDescription() {
        return contentDescription;
    }

    @Nullable
    public String getContentTitle() {
        return contentTitle;
    }

    @Nullable
    public Uri getImageUri() {
        return imageUri;
    }
    
    public static class Builder extends WAShareContent.Builder {
        String contentDescription;
        String contentTitle;
        Uri imageUri;

        /**
         * Returns the link builder type so calls can be chained. The inherited setters return the
         * base Builder, which has no link setters, so a chain should call these methods first.
         */
        public WAShareLinkContent.Builder setContentDescription(@Nullable String contentDescription) {
            this.contentDescription = contentDescription;
            return this;
        }

        public WAShareLinkContent.Builder setContentTitle(@Nullable String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        public WAShareLinkContent.Builder setImageUri(@Nullable Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        @Override
        public WAShareLinkContent build() {
            return new WAShareLinkContent(this);
        }
    }
}
