package com.dm.textreader;

import com.norvinia.util.FileHelper;

import java.io.File;

/**
 * File helpers of the reader library.
 */
public class FileUtils {

	public static boolean fileExists(String path) {
		// new File throws NullPointerException on a null path.
		return new File(path).exists();
	}

	/**
	 * Creates the folder and any missing parents; true when the folder is there afterwards.
	 */
	public static boolean createPath(String path) {
		File dir = new File(path);
		// mkdirs returns false when the folder already exists, hence the isDirectory check.
		return dir.mkdirs() || dir.isDirectory();
	}

	/**
	 * The key of a file's saved page list, total and reading position: "a.txt" of 123 bytes gives
	 * "a_123.txt". FileHelper writes the page list and total under its own appendSize and the reader
	 * reads them back under this one, so this is FileHelper's.
	 */
	public static String appendSize(String fileName, long size) {
		return FileHelper.appendSize(fileName, size);
	}
}
