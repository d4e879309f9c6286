/*
 * Stand-in for the Facebook SDK (sign-in and share are not rebuilt here): a video to share.
 */
package com.facebook.share.model;

import android.net.Uri;

public final class ShareVideo {
    final Uri localUrl;

    private ShareVideo(Uri localUrl) {
        this.localUrl = localUrl;
    }

    public static class Builder {
        private Uri localUrl;

        public Builder setLocalUrl(Uri localUrl) {
            this.localUrl = localUrl;
            return this;
        }

        public ShareVideo build() {
            return new ShareVideo(localUrl);
        }
    }
}
