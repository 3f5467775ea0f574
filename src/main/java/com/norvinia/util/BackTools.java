/*
 * Small file and URL helpers: one checks that a local file exists, one compares its size with the
 * length a URL reports, and one takes the text after the last dot of a URL as its type.
 */
package com.norvinia.util;

import android.content.Context;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;

public class BackTools {

	private final static String TAG = "BackService";
	private Context mContext;

	public BackTools(Context mContext) {
		super();
		this.mContext = mContext;
	}

	public boolean webFileExist(String filefullpath) {
		File f = new File(filefullpath);
		return f.exists();
	}

	/**
	 * Opening the connection does network I/O; a missing file or any exception yields false. An
	 * unknown length, reported as -1, can never equal a file length.
	 */
	public boolean webFileExist(String filefullpath, String webpath) {
		boolean sameLength = false;

		File f = new File(filefullpath);
		if (f.exists()) {
			try {
				URL url = new URL(webpath);
				URLConnection conn = url.openConnection();
				if (f.length() == conn.getContentLength()) {
					sameLength = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				sameLength = false;
			}
		}
		return sameLength;
	}

	public String getUrlFileTypeName(String url) {
		String typeName = "ERROR";
		// Example: "a/b.txt" splits into "a/b" and "txt", giving txt; a URL with no dot gives
		// ERROR.
		if (url.contains(".")) {
			String[] parts = url.split("\\.");
			typeName = parts[parts.length - 1];
		}
		return typeName;
	}
}
