/*
 * Stand-in for the Cocos2d-x engine's helper (the engine is not rebuilt here): names the engine's
 * writable folder, the app's files folder.
 */
package org.cocos2dx.lib;

import android.content.Context;

import java.io.File;

public class Cocos2dxHelper {
    private static String writeableDir;

    static void init(Context context) {
        writeableDir = context.getFilesDir().getAbsolutePath() + File.separator;
    }

    /** Ends in "/". */
    public static String getWriteableDir() {
        return writeableDir;
    }
}
