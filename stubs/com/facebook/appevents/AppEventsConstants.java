/*
 * Stand-in for the Facebook SDK (sign-in and share are not rebuilt here): app event names.
 */
package com.facebook.appevents;

public class AppEventsConstants {
    public static final String EVENT_NAME_ACTIVATED_APP = "fb_mobile_activate_app";
}
