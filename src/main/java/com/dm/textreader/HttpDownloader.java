package com.dm.textreader;

import com.example.textreader.SimpleTextReaderActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a text file for the reader with an HTTP GET, and reports through the reader's sendMsg:
 * DownLoadStart with the total size, DownLoading with the bytes so far, DownLoadFinish at the end.
 */
public class HttpDownloader {

	/**
	 * Returns false when the server does not answer 200 or when the reader stops the download
	 * (sendMsg returns false); the partial file is then deleted.
	 */
	public boolean download(SimpleTextReaderActivity act, String url, String destPath)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// -1 when the server sends no length; it is passed on as it is.
			int total = conn.getContentLength();
			if (!act.sendMsg(SimpleTextReaderActivity.DownLoadStart, total)) {
				return false;
			}
			File file = new File(destPath);
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				// Missing folders are made here; if that fails, opening the file below throws.
				dir.mkdirs();
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			boolean go = true;
			try {
				byte[] buffer = new byte[8192];
				int done = 0;
				int len;
				while (go && (len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					done += len;
					// Asked after each block: a false ends the loop, and the partial file is
					// deleted below.
					go = act.sendMsg(SimpleTextReaderActivity.DownLoading, done);
				}
			} finally {
				out.close();
				in.close();
			}
			if (!go) {
				file.delete();
				return false;
			}
			act.sendMsg(SimpleTextReaderActivity.DownLoadFinish, total);
			return true;
		} finally {
			// Disconnects on every path, also when an IOException leaves the method.
			conn.disconnect();
		}
	}
}
