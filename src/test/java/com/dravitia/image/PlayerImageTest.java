/*
 * Drives the player-picture flow on a started pet_android: ImageOpreate.getImage(2) opens the
 * gallery and getImage(1) the camera, a good answer leads to a crop screen, and the cropped
 * picture lands in the app's external files folder and is reported to Lua. Robolectric only
 * records screens started for result, so the tests answer each one with receiveResult and check
 * the engine's log lines.
 */
package com.dravitia.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.dravitia.pet.App;
import com.dravitia.pet.pet_android;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PlayerImageTest {

    /** The next screen the game started under requestCode, or null. */
    static Intent next(pet_android game, int requestCode) throws InterruptedException {
        // Idling the main looper once lets any start the game posted reach the recorded queue
        // first.
        App.waitFor(() -> true);
        ShadowActivity.IntentForResult started;
        // Entries with other request codes are taken off the queue and lost, so a later call
        // cannot see them.
        while ((started = shadowOf(game).getNextStartedActivityForResult()) != null) {
            if (started.requestCode == requestCode) {
                return started.intent;
            }
        }
        return null;
    }

    /** The crop screen writes its 128x128 picture where it was asked to, then answers OK. */
    static void crop(pet_android game, Intent crop) throws Exception {
        // The crop screen is asked for 128 pixels across.
        assertEquals(128, crop.getIntExtra("outputX", 0));
        // Plays the crop screen's part by writing temp_photo_crop.png on external storage; the
        // test later finds a non-empty file of that name in the game's external files folder.
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "temp_photo_crop.png"))) {
            Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(game).receiveResult(crop, Activity.RESULT_OK, null);
        App.waitFor(() -> true);
    }

    static boolean luaGot(String path) {
        // Exact match, so the path passed to Lua must be the saved file's absolute path.
        return ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge").stream().anyMatch(l -> l.msg.equals("onUserImage(" + path + ")"));
    }

    @Test
    public void aGalleryPictureIsCroppedSavedAndHandedToLua() throws Exception {
        // Mounted storage is needed for the flow to reach Lua; the last test leaves it unset.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        pet_android game = App.start().get();
        ImageOpreate.getImage(2);
        Intent pick = next(game, 6);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/5");
        shadowOf(game).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = next(game, 8);
        assertEquals(picked, crop.getData());
        crop(game, crop);

        File saved = new File(game.getExternalFilesDir(null), "temp_photo_crop.png");
        assertTrue(saved.length() > 0);
        App.waitFor(() -> luaGot(saved.getAbsolutePath()));
    }

    @Test
    public void aCameraPictureIsCroppedAndACancelledOneLeavesNothing() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        pet_android game = App.start().get();
        ImageOpreate.getImage(1);
        Intent camera = next(game, 7);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(game).receiveResult(camera, Activity.RESULT_CANCELED, null);
        App.waitFor(() -> true);
        // A cancelled camera shot starts no crop screen.
        assertNull(next(game, 8));

        ImageOpreate.getImage(1);
        camera = next(game, 7);
        shadowOf(game).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = next(game, 8);
        // The camera path hands the crop screen the file URI of temp_photo.png on external
        // storage, not a content URI.
        assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp_photo.png")), crop.getData());
        crop(game, crop);
        App.waitFor(() -> luaGot(new File(game.getExternalFilesDir(null), "temp_photo_crop.png").getAbsolutePath()));
    }

    @Test
    public void withoutExternalStorageTheEngineHearsOfTheEjectedCard() throws Exception {
        pet_android game = App.start().get();
        ImageOpreate.getImage(2);
        shadowOf(game).receiveResult(next(game, 6), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/5")));
        crop(game, next(game, 8));
        // Without mounted storage the engine is told onSDCardEject and Lua hears nothing.
        App.waitFor(() -> ShadowLog.getLogsForTag("Cocos2dxActivity").stream().anyMatch(l -> l.msg.equals("onSDCardEject")));
        assertTrue(ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge").isEmpty());
    }
}
