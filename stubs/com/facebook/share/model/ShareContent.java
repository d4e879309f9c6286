/*
 * Stand-in for the Facebook SDK (sign-in and share are not rebuilt here): what a share screen is
 * given, written into the intent that starts it.
 */
package com.facebook.share.model;

import android.content.Intent;

public abstract class ShareContent {
    public abstract void writeTo(Intent intent);
}
