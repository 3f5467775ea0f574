package com.norvinia.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Paths of files on the device as URLs and back.
 */
public class FileInfoUtils {

	/**
	 * Percent-encodes (UTF-8) every path segment of the URL, so that Chinese characters, spaces and
	 * the like in a path cause no error; the scheme and host stay, and so do the '/' between
	 * segments. "http://host/a b/文.txt" gives "http://host/a%20b/%E6%96%87.txt".
	 */
	public static String encodeUri(String url) {
		int start = 0;
		int scheme = url.indexOf("://");
		if (scheme >= 0) {
			start = url.indexOf('/', scheme + 3);
			if (start < 0) {
				return url;
			}
		}
		// Without "://", start stays 0 and the whole string counts as path.
		StringBuilder sb = new StringBuilder(url.substring(0, start));
		// Limit -1 keeps empty segments, so "/a//b/" keeps its double and trailing slashes.
		String[] segments = url.substring(start).split("/", -1);
		try {
			for (int i = 0; i < segments.length; i++) {
				if (i > 0) {
					sb.append('/');
				}
				// URLEncoder writes a space as '+', which a path reads as a literal '+'; "%20" is
				// used instead.
				sb.append(URLEncoder.encode(segments[i], "UTF-8").replace("+", "%20"));
			}
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this is not reached.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	/**
	 * The text of an encoded name or path, for display: "a%20b.txt" gives "a b.txt". A '+' stays a
	 * '+', and a text that is not percent-encoded comes back as it is.
	 */
	public static String decode(String text) {
		try {
			// '+' is escaped first because URLDecoder would turn it into a space.
			return URLDecoder.decode(text.replace("+", "%2B"), "UTF-8");
		} catch (IllegalArgumentException e) {
			// A stray '%', as in "100%.txt", throws; the text is then kept as it is.
			return text;
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
