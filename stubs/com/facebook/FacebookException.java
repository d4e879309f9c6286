/*
 * Stand-in for the Facebook SDK (sign-in and share are not rebuilt here): an error that a
 * Facebook screen answered with.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
