/*
 * Tests the asset copy that UnzipHelper runs on each start and the file helpers beside it. A fresh
 * start copies the zip folder and script/Entries.lua into the engine's writable folder; later
 * starts copy Entries.lua again, and the zip folder again when the stored versionCode differs or
 * the beta0512 key is missing from UnzipHelper's preferences.
 */
package com.dravitia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dravitia.pet.App;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class AssetsTest {

    static File copied(String path) {
        // Plain string joining, so it relies on the writable folder ending in a separator.
        return new File(Cocos2dxHelper.getWriteableDir() + path);
    }

    static void restart() {
        // Only creates a new activity, running the start-up copy again without App.start's reset.
        Robolectric.buildActivity(com.dravitia.pet.pet_android.class).create();
    }

    @Test
    public void zipIsCopiedOnFirstRunAndUpgradeEntriesOnEveryStart() throws Exception {
        App.start();
        // The asset bytes are copied unchanged.
        assertEquals("pack one\n", new String(Files.readAllBytes(copied("zip/one.zip").toPath())));
        assertTrue(copied("zip/sub/two.zip").exists());
        assertTrue(copied("script/Entries.lua").exists());

        copied("zip/one.zip").delete();
        copied("script/Entries.lua").delete();
        // A second start restores Entries.lua but not the deleted zip.
        restart();
        assertFalse(copied("zip/one.zip").exists());
        assertTrue(copied("script/Entries.lua").exists());

        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        String prefs = UnzipHelper.class.getCanonicalName();
        // A stored versionCode of -5 differs from the app's, so the next start copies the zip
        // again.
        context.getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().putInt("versionCode", -5).commit();
        restart();
        assertTrue(copied("zip/one.zip").exists());

        copied("zip/one.zip").delete();
        context.getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().remove("beta0512").commit();
        restart();
        assertTrue(copied("zip/one.zip").exists());

        copied("zip/one.zip").delete();
        // A folder in the way blocks this copy; the next start, with the preferences untouched,
        // still writes the file, so the blocked copy was not taken as done.
        copied("zip/one.zip").mkdir();
        context.getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().putInt("versionCode", -5).commit();
        restart();
        copied("zip/one.zip").delete();
        restart();
        assertTrue(copied("zip/one.zip").isFile());
    }

    @Test
    public void helpersCopyListVisitAndDeleteAsTheirCommentsSay() throws Exception {
        App.start();
        // Removes the whole writable folder.
        UnzipHelper.cleanDirectory();
        assertFalse(copied("").exists());

        UnzipHelper.unzipFirst(new String[]{"one.zip"}, "zip");
        assertTrue(copied("zip/one.zip").exists());
        Files.write(copied("zip/one.zip").toPath(), "changed".getBytes());
        // An existing file is left as it is.
        UnzipHelper.unzipFileFromAssetsIfNotExisted("zip/one.zip", "zip/one.zip");
        assertEquals("changed", new String(Files.readAllBytes(copied("zip/one.zip").toPath())));
        UnzipHelper.unzipFileFromAssetsIfNotExisted("zip/sub/two.zip", "zip/sub/two.zip");
        assertTrue(copied("zip/sub/two.zip").exists());

        // Asset paths under zip, found through subfolders, relative to the assets root.
        Vector<String> assets = FileUtil.getAssetsFiles("zip", org.robolectric.RuntimeEnvironment.getApplication());
        assertEquals(Arrays.asList("zip/one.zip", "zip/sub/two.zip"), new ArrayList<>(assets));
        List<String> visited = new ArrayList<>();
        FileUtil.visit(assets, visited::add);
        assertEquals(assets, new Vector<>(visited));

        String root = Cocos2dxHelper.getWriteableDir() + "zip";
        Vector<String> names = new Vector<>();
        // These flags give just the top-level file name.
        assertTrue(FileUtil.getFileList(names, root, false, true));
        assertEquals(Arrays.asList("one.zip"), names);
        Vector<String> paths = new Vector<>();
        FileUtil.getFileList(paths, root, true, true);
        // Full paths come back with doubled slashes.
        assertTrue(paths.containsAll(Arrays.asList(root + "//one.zip", root + "//sub//two.zip")));
        Vector<String> deep = new Vector<>();
        FileUtil.getFileList(deep, root, true, false);
        assertTrue(deep.containsAll(Arrays.asList("one.zip", "two.zip")));
        // A missing folder gives false.
        assertFalse(FileUtil.getFileList(new Vector<>(), root + "/missing", true, true));

        assertTrue(UnzipHelper.delete(root + "/one.zip"));
        // Deleting a folder removes what is in it, here sub/two.zip; a second delete of the gone
        // path gives false.
        assertTrue(UnzipHelper.delete(root));
        assertFalse(new File(root).exists());
        assertFalse(UnzipHelper.delete(root));
    }
}
