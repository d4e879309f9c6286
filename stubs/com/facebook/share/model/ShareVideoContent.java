/*
 * Stand-in for the Facebook SDK (sign-in and share are not rebuilt here): the video to share.
 */
package com.facebook.share.model;

import android.content.Intent;

public final class ShareVideoContent extends ShareContent {
    public static final String EXTRA_VIDEO = "video";

    private final ShareVideo video;

    private ShareVideoContent(ShareVideo video) {
        this.video = video;
    }

    @Override
    public void writeTo(Intent intent) {
        intent.putExtra(EXTRA_VIDEO, video.localUrl);
    }

    public static class Builder {
        private ShareVideo video;

        public Builder setVideo(ShareVideo video) {
            this.video = video;
            return this;
        }

        public ShareVideoContent build() {
            return new ShareVideoContent(video);
        }
    }
}
