/*
 * Stand-in for the Tapjoy ad SDK (ads are not rebuilt here): each call is logged; connect reaches
 * no ad network and reports so.
 */
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

public class Tapjoy {
    private static final String TAG = "Tapjoy";

    public static boolean connect(Context context, String sdkKey, Hashtable<String, ?> connectFlags, TJConnectListener listener) {
        Log.i(TAG, "connect " + sdkKey + " " + connectFlags + ": no ad network here");
        listener.onConnectFailure();
        return false;
    }

    /** Debug logging on or off. */
    public static void setDebugEnabled(boolean enable) {
        Log.i(TAG, "debug " + enable);
    }

    /** The activity started. */
    public static void onActivityStart(Activity activity) {
        Log.i(TAG, "start " + activity.getLocalClassName());
    }

    /** The activity stopped. */
    public static void onActivityStop(Activity activity) {
        Log.i(TAG, "stop " + activity.getLocalClassName());
    }
}
