/*
 * Resolves app paths against the external storage directory and creates directories there when
 * needed.
 */
package com.ralvomex.zhipao.core.util;

import android.os.Environment;

import java.io.File;

public class FileUtil {
	/**
	 * Paths are joined by plain concatenation, so callers pass paths starting with a separator.
	 */
	public static String rootPath = "" + Environment.getExternalStorageDirectory();
	
	public static boolean exists(String path) {
		File file = new File(rootPath + path);
		return file.exists();
	}
	
	public static File ensureDirectory(String path) {
		File d = new File(rootPath + path);
		if (!d.exists()) {
			// mkdirs can fail because another creator made the directory first; the follow-up
			// check still returns it in that case, and null only when no directory exists.
			if (d.mkdirs()) {
				return d;
			} else if (d.exists() && d.isDirectory()) {
				return d;
			} else {
				return null;
			}
		}
		return d;
	}
}
