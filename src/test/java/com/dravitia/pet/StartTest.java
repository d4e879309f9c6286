/*
 * Checks what starting pet_android sets going: the copied scripts, the SDK config, the start-up
 * events logged for Facebook, AppsFlyer and Tapjoy, and the storage permission request with its
 * grant, refusal, explanation dialog and second asking.
 */
package com.dravitia.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import com.dravitia.tloh.in.R;
import com.lorvanix.gleesdk.Core;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Results handed to App.answerPermissions, one per permission asked for.
     */
    static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    static final int DENIED = PackageManager.PERMISSION_DENIED;

    @Test
    public void startSetsGoingTheGameAndTheSdk() throws Exception {
        pet_android activity = App.start().get();
        // The start copies the scripts into the app's private files folder.
        assertTrue(new File(activity.getFilesDir(), "script/Entries.lua").exists());
        // The resource points at port 18180 on this machine; App.start then points the running
        // config at its own server's port instead.
        assertEquals("http://127.0.0.1:18180", activity.getString(R.string.sdk_base_url));
        assertEquals(activity.getString(R.string.sdk_server_key), Core.getInstance().getConfig().SERVER_KEY);
        assertTrue(App.logged("AppEventsLogger", "fb_mobile_activate_app"));
        assertTrue(App.logged("AppsFlyerLib", "start"));
        assertTrue(App.logged("Tapjoy", "start"));
    }

    @Test
    public void missingPermissionsAreAskedForOnceAndGrantedOnes() throws Exception {
        pet_android activity = App.start().get();
        // Both storage permissions are asked for in one request; the set comparison ignores their
        // order.
        String[] asked = App.answerPermissions(activity, GRANTED, GRANTED);
        assertEquals(new HashSet<>(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)), new HashSet<>(Arrays.asList(asked)));
        assertTrue(App.logged("pet_android", "permissions granted"));
        // A full grant shows no explanation dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Resuming again after the grant starts no new request.
        Core.getInstance().onResume();
        assertNull(org.robolectric.Shadows.shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void refusedPermissionsAreExplainedThenAskedAgainOrRefused() throws Exception {
        pet_android activity = App.start().get();
        // After both are denied, the dialog explains each refused permission with its own text.
        String[] asked = App.answerPermissions(activity, DENIED, DENIED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = org.robolectric.Shadows.shadowOf(dialog).getMessage().toString();
        assertTrue(message.contains(activity.getString(R.string.permission_write_storage)));
        assertTrue(message.contains(activity.getString(R.string.permission_read_storage)));

        // The positive button asks again for the same permissions; one still denied brings the
        // dialog back.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.waitFor(() -> true);
        assertEquals(new HashSet<>(Arrays.asList(asked)),
                new HashSet<>(Arrays.asList(App.answerPermissions(activity, DENIED, GRANTED))));

        // The negative button ends it: the listener hears a refusal and never a grant.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        App.waitFor(() -> true);
        assertTrue(App.logged("pet_android", "permissions refused"));
        assertFalse(App.logged("pet_android", "permissions granted"));
    }
}
