/*
 * Stand-in for the Facebook SDK (sign-in and share are not rebuilt here): a finished share.
 */
package com.facebook.share;

public interface Sharer {
    class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
