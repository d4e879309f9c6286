/*
 * Stand-in for Google Play services auth (not rebuilt here): a token that cannot be had.
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
