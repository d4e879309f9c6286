/*
 * Stand-in for the Facebook SDK (sign-in and share are not rebuilt here): pictures to share.
 */
package com.facebook.share.model;

import android.content.Intent;
import android.graphics.Bitmap;

import java.util.ArrayList;

public final class SharePhotoContent extends ShareContent {
    public static final String EXTRA_PHOTOS = "photos";

    private final ArrayList<Bitmap> photos;

    private SharePhotoContent(ArrayList<Bitmap> photos) {
        this.photos = photos;
    }

    @Override
    public void writeTo(Intent intent) {
        intent.putParcelableArrayListExtra(EXTRA_PHOTOS, photos);
    }

    public static class Builder {
        private final ArrayList<Bitmap> photos = new ArrayList<>();

        public Builder addPhoto(SharePhoto photo) {
            // Only the bitmap is kept, whereas the SDK's builder keeps the whole SharePhoto.
            photos.add(photo.bitmap);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(photos);
        }
    }
}
