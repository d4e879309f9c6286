/*
 * Copies bundled assets into the Cocos2dxHelper writable directory, keeping each asset's relative
 * path, and deletes files or folders there. init must run first. It stores the activity that every
 * copy method reads assets through. It re-copies the whole "zip" asset tree when the version code
 * or a stored flag calls for it, and it copies script/Entries.lua on every start. Copy failures
 * are logged, not thrown, and the delete helpers print progress and return whether they succeeded.
 */
package com.dravitia.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Vector;

import org.cocos2dx.lib.Cocos2dxHelper;

public class UnzipHelper implements Serializable {
    private static final long serialVersionUID = -2150442786270849826L;

    /**
     * Null until init runs; each copy method opens assets through it.
     */
    private static Activity sActivity;

    /**
     * Deletes files before their folder, since File.delete removes only empty directories; a null
     * or non-directory argument does nothing.
     */
    private static void deleteFileFolder(File fileOrFolder) {
        if (fileOrFolder != null && fileOrFolder.isDirectory()) {
            File[] files = fileOrFolder.listFiles();
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteFileFolder(f);
                } else {
                    f.delete();
                }
            }
            fileOrFolder.delete();
        }
    }

    public static void init(Activity ctx) {
        sActivity = ctx;
        // Stays -1 if the package lookup fails, which alone forces the copy below.
        int newVersionCode = -1;
        try {
            newVersionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        SharedPreferences pref = ctx.getSharedPreferences(UnzipHelper.class.getCanonicalName(),
                Context.MODE_PRIVATE);
        // With nothing saved yet the flag defaults to false, so a first start always copies.
        int oldVersionCode = pref.getInt("versionCode", -2);
        boolean updateResources = pref.getBoolean("beta0512", false);
        // Copies when the version is unknown, newer than the stored one, or the "beta0512" flag is
        // unset. For example, stored 5 and installed 6 copies; 6 and 6 with the flag set skips.
        // The version and flag are saved only once every asset is copied, so a failed copy is
        // tried again at the next start.
        if (newVersionCode < 0 || newVersionCode > oldVersionCode || !updateResources) {
            new File(Cocos2dxHelper.getWriteableDir() + "main/v.o").delete();

            if (unzipFiristV("zip")) {
                SharedPreferences.Editor edit = pref.edit();
                // Stores -1 when the lookup failed, so the next start copies again.
                edit.putInt("versionCode", newVersionCode);
                edit.putBoolean("beta0512", true);
                edit.commit();
            }
        }
        // Runs on every start and overwrites any earlier copy.
        unzipFileFromAssets("script/Entries.lua", "script/Entries.lua");
    }

    public final static void cleanDirectory() {
        // Recursively removes the whole writable directory, itself included; the result is
        // discarded.
        delete(Cocos2dxHelper.getWriteableDir());
    }

    public static final void unzipFirst(String[] fileNames, String rootDir) {
        // Each name is copied from rootDir to the same relative path; failures are logged but not
        // reported to the caller.
        for (String name : fileNames) {
            String zipfile = rootDir + "/" + name;
            unzipFileFromAssets(zipfile, zipfile);
        }
        System.err.println("unzipFirst completed!");
    }

    /**
     * Copies every asset under rootDir, subfolders included, keeping relative paths. Returns
     * whether every copy succeeded.
     */
    public final static boolean unzipFiristV(String rootDir) {
        Vector<String> files = FileUtil.getAssetsFiles(rootDir, sActivity);
        boolean copied = true;
        for (String zipfile : files) {
            // The &= keeps copying after a failure so every file is tried; with three files where
            // the second fails, all three are attempted and the result is false.
            copied &= unzipFileFromAssets(zipfile, zipfile);
        }
        System.err.println("unzipFiristV completed!");
        return copied;
    }

    public final static void removeOld() {
        // Only schedules deletion for when the VM exits, and a directory is removed then only if
        // it is empty.
        new File(Cocos2dxHelper.getWriteableDir()).deleteOnExit();
    }

    private final static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        // read returns -1 at end of stream; each pass writes only the bytes actually read.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    private final static String getDirPath(String filename) {
        // The name must contain '/'; otherwise lastIndexOf gives -1 and substring throws, which
        // callers catch as a failed copy.
        return filename.substring(0, filename.lastIndexOf("/"));
    }

    /**
     * Overwrites the destination. Failures are logged, never thrown; returns whether the copy
     * succeeded.
     */
    public static boolean unzipFileFromAssets(String srcName, String destName) {
        // 更新assets资源文件
        String unzipFileName = Cocos2dxHelper.getWriteableDir() + destName;
        AssetManager assets = sActivity.getAssets();

        // A missing asset throws here, before any directory or file is created.
        try (InputStream in = assets.open(srcName)) {
            File newf = new File(getDirPath(unzipFileName));
            if (!newf.exists()) {
                newf.mkdirs();
            }
            System.err.println(String.format("Assets/%s -> %s", srcName, unzipFileName));
            // FileOutputStream truncates an existing file, so the asset fully replaces it.
            try (OutputStream out = new FileOutputStream(unzipFileName)) {
                copyFile(in, out);
                out.flush();
            }
            return true;
        } catch (Exception ex) {
            try {
                // The inner catch keeps an error raised while logging from escaping.
                Log.e("tag", ex.getMessage());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return false;
    }

    public static void unzipFileFromAssetsIfNotExisted(String srcName, String destName) {
        // 更新assets资源文件
        String unzipFileName = Cocos2dxHelper.getWriteableDir() + destName;
        File check = new File(unzipFileName);
        // Any existing file at the destination is kept as is, whatever its content.
        if (check.exists()) {
            System.err.println(unzipFileName + " already existed!");
            return;
        }

        AssetManager assets = sActivity.getAssets();

        // Same copy as unzipFileFromAssets, except that the caller gets no result.
        try (InputStream in = assets.open(srcName)) {
            File newf = new File(getDirPath(unzipFileName));
            if (!newf.exists()) {
                newf.mkdirs();
            }
            System.err.println(String.format("Assets/%s -> %s", srcName, unzipFileName));
            try (OutputStream out = new FileOutputStream(unzipFileName)) {
                copyFile(in, out);
                out.flush();
            }
        } catch (Exception ex) {
            try {
                Log.e("tag", ex.getMessage());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * 删除单个文件或文件夹
     */
    public static boolean delete(String Filename) {
        File file = new File(Filename);
        if (!file.exists()) {
            System.out.println("Delete File Falied:" + Filename + " not existed!");
            return false;
        } else {
            if (file.isFile())
                return deleteFile(Filename);
            else
                return deletedirectory(Filename);
        }
    }

    /**
     * 删除单个文件
     */
    public static boolean deleteFile(String filename) {
        File file = new File(filename);
        // isFile is false for a missing path, so delete runs only on an existing regular file.
        if (file.isFile() && file.exists() && file.delete()) {
            System.out.println("Delete single file:" + filename + "succeed!");
            return true;
        } else {
            System.out.println("Delete single file:" + filename + " failed!");
            return false;
        }
    }

    /**
     * 删除文件夹
     */
    public static boolean deletedirectory(String dir) {
        // 如果dir不以文件分隔符结尾，自动添加文件分隔符
        if (!dir.endsWith(File.separator)) {
            dir = dir + File.separator;
        }
        File dirFile = new File(dir);

        // A regular file passed here fails too; delete sends files to deleteFile instead.
        if ((!dirFile.exists()) || (!dirFile.isDirectory())) {
            System.out.println("Delete Directory Failed!" + dir + " not existed!");
            return false;
        }

        // 删除文件夹中的所有文件包括子目录
        boolean flag = true;
        File[] files = dirFile.listFiles();
        // Stops at the first entry that cannot be removed, leaving the rest and the folder in
        // place.
        for (int i = 0; i < files.length; i++) {
            // 删除子文件
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag)
                    break;
            }

            // 删除子目录
            else {
                flag = deletedirectory(files[i].getAbsolutePath());
                if (!flag)
                    break;
            }
        }

        if (!flag) {
            System.out.println("Delete Directory Failed!");
            return false;
        }

        // 删除当前目录
        if (dirFile.delete()) {
            System.out.println("Delete Directory " + dir + " Succeed!");
            return true;
        } else {
            System.out.println("Delete Directory " + dir + " Failed!");
            return false;
        }
    }
}
