/*
 * Stand-in for the Cocos2d-x engine's activity (the engine is not rebuilt here): an Activity that
 * sets up the engine's writable folder, runs GL-thread work on the UI thread and reports a missing
 * SD card.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);
    }

    /** There is no GL thread without the engine; the work runs on the UI thread. */
    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    public static void onSDCardEject() {
        Log.w("Cocos2dxActivity", "onSDCardEject");
    }
}
