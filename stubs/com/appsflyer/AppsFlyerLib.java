/*
 * Stand-in for the AppsFlyer attribution SDK (attribution is not rebuilt here): start and each
 * event are logged with their values.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    /** The instance. */
    public static AppsFlyerLib a() {
        return instance;
    }

    /** Starts tracking for the app with the developer key. */
    public void a(Application application, String devKey) {
        Log.i(TAG, "start " + application.getPackageName() + " " + devKey);
    }

    /** Tracks an event with its values. */
    public void a(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, eventName + " " + eventValues);
    }
}
