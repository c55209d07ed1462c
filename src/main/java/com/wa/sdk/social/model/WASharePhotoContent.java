/*
 * Photo share content. The Builder gathers WASharePhoto items in its own list and skips nulls.
 * build() hands that list to the constructor, which copies the common fields and then exposes the
 * photos read-only.
 */
package com.wa.sdk.social.model;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class WASharePhotoContent extends WAShareContent {
    private final List photos;

    WASharePhotoContent(WASharePhotoContent.Builder builder) {
        super(builder);
        // The read-only wrapper is a view of the builder's list, not a copy, so photos added to
        // the same builder after build() also appear here.
        photos = Collections.unmodifiableList(builder.photos);
    }

    @Nullable
    public List getPhotos() {
        return photos;
    }

    public static class Builder extends WAShareContent.Builder {
        final List photos;

        public Builder() {
            photos = new ArrayList();
        }

        public WASharePhotoContent.Builder addPhoto(@Nullable WASharePhoto photo) {
            if (photo != null) {
                photos.add(photo);
            }
            return this;
        }

        public WASharePhotoContent.Builder addPhotos(@Nullable List photos) {
            if (photos != null) {
                Iterator e = photos.iterator();

                while (e.hasNext()) {
                    // Each element is cast to WASharePhoto, so a list holding another type throws
                    // ClassCastException. Null elements pass the cast and are then dropped by
                    // addPhoto.
                    WASharePhoto photo = (WASharePhoto) e.next();
                    this.addPhoto(photo);
                }
            }

            return this;
        }

        @Override
        public WASharePhotoContent build() {
            return new WASharePhotoContent(this);
        }

        public WASharePhotoContent.Builder setPhotos(@Nullable List photos) {
            // Clearing first makes setPhotos replace the photos rather than add to them;
            // setPhotos(null) leaves the builder with no photos.
            this.photos.clear();
            this.addPhotos(photos);
            return this;
        }
    }
}
