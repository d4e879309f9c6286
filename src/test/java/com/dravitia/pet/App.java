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
import com.lorvanix.gleesdk.Interface;
import com.lorvanix.gleesdk.UI.*;
import com.lorvanix.gleesdk.UserInfo;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.atomic.AtomicReference;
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
                SdkSessionManager.class, LoginDialogManager.class, LoadingDialogManager.class, AccountDialogController.class,
                FastLoginDialogController.class, BindDialogController.class, AccountLoginDialogController.class,
                GuestLoginDialogController.class, RuleDialogManager.class, TipsDialogManager.class,
                UserCenterDialogManager.class, UserInfoDialogManager.class}) {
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

    /** Logs in as a guest through the SDK, as the game does, and returns the user. */
    public static UserInfo loginGuest() throws InterruptedException {
        AtomicReference<UserInfo> user = new AtomicReference<>();
        Runnable done = loginDone();
        Interface.loginGuest(user::set);
        done.run();
        return user.get();
    }

    /** Waits, when run, for the next login to finish: its login event is the last thing it logs. */
    public static Runnable loginDone() {
        int logins = logins();
        return () -> {
            try {
                waitFor(() -> logins() > logins);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        };
    }

    private static int logins() {
        return (int) ShadowLog.getLogsForTag("AppsFlyerLib").stream().filter(item -> item.msg.startsWith("af_login")).count();
    }

    /**
     * The SDK's activity, created from the intent that Core started on the game's activity. Only
     * created: idling through the later steps would run the spinners' frames, and with them the clock.
     */
    public static GleeSDKActivity openSdk(Activity game) {
        Intent intent = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(GleeSDKActivity.class, intent).create().get();
    }

    /** Answers the activity's open permission request as the system does; returns the names asked for. */
    public static String[] answerPermissions(Activity activity, int... results) {
        Intent request = started(activity, PackageManager.ACTION_REQUEST_PERMISSIONS);
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
        return names;
    }

    /** The next screen started for result with the action, or null. */
    public static Intent started(Activity activity, String action) {
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (action.equals(next.intent.getAction())) {
                return next.intent;
            }
        }
        return null;
    }

    /** Whether something logged under tag contains text. */
    public static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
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
