/*
 * Stand-in for the Facebook SDK (sign-in and share are not rebuilt here): a login that Facebook
 * refused.
 */
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
