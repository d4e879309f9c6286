/*
 * Stand-in for the Facebook SDK (sign-in and share are not rebuilt here): the outcome of a login
 * or share screen.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
