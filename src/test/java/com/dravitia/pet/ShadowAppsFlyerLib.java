package com.dravitia.pet;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;

/** Logs what the app hands to AppsFlyer under the tag AppsFlyerLib, where the tests read it, instead of sending it. */
@Implements(AppsFlyerLib.class)
public class ShadowAppsFlyerLib {
    @Implementation
    protected void startTracking(Application application, String devKey) {
        Log.i("AppsFlyerLib", "start " + application.getPackageName() + " " + devKey);
    }

    @Implementation
    protected void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i("AppsFlyerLib", eventName + " " + eventValues);
    }
}
