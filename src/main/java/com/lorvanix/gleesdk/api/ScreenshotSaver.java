/*
 * Captures a view's drawing cache into a shared static bitmap, and saveScreenshot writes that
 * bitmap as a JPEG into a folder named after the app's name string under external storage.
 * captureView must run first, because saving returns false while the bitmap is null or no activity
 * is available from SdkSessionManager. After writing, a media-scanner broadcast is sent for the
 * new file.
 */
package com.lorvanix.gleesdk.api;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.dravitia.core.R;
import com.lorvanix.gleesdk.UI.SdkSessionManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenshotSaver {
    /**
     * Shared between captureView and saveScreenshot; it stays null until the first capture.
     */
    public static Bitmap cachedBitmap = null;
    public static Bitmap captureView(View view)
    {
        view.buildDrawingCache();
        cachedBitmap = view.getDrawingCache();
        return cachedBitmap;
    }

    public static boolean saveScreenshot() {
        boolean result = false;
        Activity activity = SdkSessionManager.getInstance().getActivity();
        if(activity != null && cachedBitmap != null)
        {
            // The storage root plus separator plus app name, e.g. root "/sdcard" and name "Demo"
            // give "/sdcard/Demo".
            String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + activity.getString(R.string.app_name);
            File folder = new File(baseDir);

            if (!folder.exists()) {
                // mkdir's result is ignored; if the folder is still missing, opening the stream
                // throws an IOException, which is caught below and leaves the result false.
                folder.mkdir();
            }

            // The name is the current millisecond count, e.g. 123456789.jpg.
            String imageName = String.valueOf(System.currentTimeMillis()) + ".jpg";
            File file = new File(folder, imageName);

            try {
                if (file.exists()) {
                    file.delete();
                }
                FileOutputStream out = new FileOutputStream(file);
                boolean success;
                try {
                    // Quality 60 on the 0–100 JPEG scale; success holds compress's own return
                    // value.
                    success = cachedBitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);

                    out.flush();
                } finally {
                    // Closing in finally releases the file even when compress or flush throws.
                    out.close();
                }

                // Let the media scanner pick up the new image
                Uri uri = Uri.fromFile(file);
                if (activity != null) {
                    activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                }

                // True only when compress reported success and no IOException occurred.
                if(success)
                    result = true;

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
