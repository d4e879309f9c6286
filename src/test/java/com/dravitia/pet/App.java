package com.dravitia.pet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.dravitia.core.BillingManager;
import com.dravitia.core.GleeCore;
import com.dravitia.image.ImageOpreate;
import com.facebook.AccessToken;
import com.lorvanix.gleesdk.Core;
import com.lorvanix.gleesdk.UI.SdkSessionManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import sdkserver.SdkServer;

/** Starts pet_android as the launcher does, with the SDK pointed at an in-process server stand-in. */
public final class App {
    private static SdkServer server;

    public static SdkServer server() throws Exception {
        if (server == null) {
            server = new SdkServer(0, "pet-server-key");
        }
        return server;
    }

    /** A fresh process: singletons of the last test dropped, pet_android created, started, resumed. */
    public static ActivityController<pet_android> start() throws Exception {
        for (Class<?> type : new Class<?>[]{Core.class, GleeCore.class, BillingManager.class, ImageOpreate.class,
                SdkSessionManager.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        AccessToken.setCurrentAccessToken(null);
        ActivityController<pet_android> controller = Robolectric.buildActivity(pet_android.class).setup();
        Core.getInstance().getConfig().BASE_URL = "http://127.0.0.1:" + server().getPort();
        return controller;
    }

    /** Answers the activity's open permission request as the system does; returns the names asked for. */
    public static String[] answerPermissions(Activity activity, int... results) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
        return names;
    }

    /** Runs the main looper until condition holds, for at most five seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }
}
