/*
 * Describes video share content: a title, a description, an optional preview photo and the video
 * itself, on top of whatever the WAShareContent base takes from the same builder. Values are
 * gathered on the Builder and copied once in the constructor, so reassigning builder fields later
 * does not change an object already built.
 */
package com.wa.sdk.social.model;

import android.support.annotation.Nullable;

public class WAShareVideoContent extends WAShareContent {

    private final String contentDescription;
    private final String contentTitle;
    private final WASharePhoto previewPhoto;
    private final WAShareVideo video;

    WAShareVideoContent(Builder builder) {
        // The base class reads its own fields from the builder before the video-specific fields
        // are copied.
        super(builder);
        this.contentDescription = builder.contentDescription;
        this.contentTitle = builder.contentTitle;
        this.previewPhoto = builder.previewPhoto;
        this.video = builder.video;
    }

    @Nullable
    public String getContentDescription() {
        return contentDescription;
    }

    @Nullable
    public String getContentTitle() {
        return contentTitle;
    }

    @Nullable
    public WASharePhoto getPreviewPhoto() {
        return previewPhoto;
    }

    @Nullable
    public WAShareVideo getVideo() {
        return video;
    }

    public static final class Builder extends WAShareContent.Builder {

        String contentDescription;
        String contentTitle;
        WASharePhoto previewPhoto;
        WAShareVideo video;

        public Builder setContentDescription(
                @Nullable String contentDescription) {
            this.contentDescription = contentDescription;
            return this;
        }

        public Builder setContentTitle(@Nullable String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        public Builder setPreviewPhoto(@Nullable WASharePhoto previewPhoto) {
            this.previewPhoto = previewPhoto;
            return this;
        }

        public Builder setVideo(@Nullable WAShareVideo video) {
            // A null video is ignored, so an earlier video stays set; once set, the video cannot
            // be cleared through this method.
            if (video != null) {
                this.video = video;
            }
            return this;
        }

        public WAShareVideoContent build() {
            return new WAShareVideoContent(this);
        }
    }
}
