package com.dravitia.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

public class FileUtil {
	public static interface FileVisitCallBack {
		public void callBack(String filename);
	}

	/**
	 * Collects every asset path under path, descending into subfolders.
	 */
	public static Vector<String> getAssetsFiles(String path, Context ctx) {
		Vector<String> files = new Vector<String>();
		listFiles(files, path, ctx, true);
		return files;
	}

	public static void listFiles(Vector<String> files, String path, Context ctx,
			boolean expandSub) {
		Resources res = ctx.getResources();
		AssetManager am = res.getAssets();
		String fileNames[];
		try {
			fileNames = am.list(path);
			for (String fileName : fileNames) {
				// A name is treated as a file only when it contains a dot. Dotless names are
				// listed as folders.
				if (fileName.contains(".") && fileName.length() > 0) {
					// Entries come back relative to the assets root, e.g. "zip/a.zip" for path
					// "zip".
					files.add(path + "/" + fileName);
				} else {
					if (expandSub) {
						listFiles(files, path + "/" + fileName, ctx, expandSub);
					}
				}
			}
		} catch (IOException e) {
			// The error is only printed; paths already added stay in files.
			e.printStackTrace();
		}
	}

	public static void visit(Vector<String> files, FileVisitCallBack onVisit) {
		for (String string : files) {
			if (onVisit != null) {
				onVisit.callBack(string);
			}
		}
	}

	/**
	 * Returns true whenever inFilePath exists, even if nothing is added. A null outFileLists is
	 * replaced by a local vector the caller never sees. isReturnFullPath only applies when
	 * isSubFolder is true. Paths are joined with "//", e.g. "/a//b.txt".
	 */
	public static boolean getFileList(Vector<String> outFileLists,
			String inFilePath, boolean isSubFolder, boolean isReturnFullPath) {
		if (outFileLists == null) {
			outFileLists = new Vector<String>();
		}
		boolean hasFile = false;
		File file = new File(inFilePath);
		if (file.exists()) {
			hasFile = true;
			File[] files = file.listFiles();
			// A plain file or an unreadable folder has no list.
			if (files == null) {
				return hasFile;
			}

			if (!isSubFolder) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isFile()) {
						outFileLists.add(files[i].getName());
					}
				}
			} else {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isFile()) {
						outFileLists
								.add(isReturnFullPath ? (inFilePath + "//" + files[i]
										.getName()) : files[i].getName()); // 获取全路径
					} else if (files[i].isDirectory()) {
						getFileList(outFileLists, inFilePath + "//" + files[i].getName(),
								isSubFolder, isReturnFullPath);
					}
				}
			}
		}
		return hasFile;

	}
}
