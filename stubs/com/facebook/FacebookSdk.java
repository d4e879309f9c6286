/*
 * Stand-in for the Facebook SDK (sign-in and share are not rebuilt here): keeps the application
 * context that the SDK is started with.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }
}
