package com.norvinia.util;

/**
 * 文本字符串工具
 */
public class TextStringUtil {

	/**
	 * 半角转全角: the printable ASCII characters '!'..'~' become their full-width forms and a space
	 * becomes the ideographic space, so every character takes one full column. Line breaks and
	 * other control characters stay, and the length does not change (pages are counted in
	 * characters).
	 */
	public static String ToSBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == ' ') {
				c[i] = '\u3000';
			} else if (c[i] > ' ' && c[i] < '\u007f') {
				// 65248 (0xFEE0) is the distance from ASCII to the full-width block: 'A' (0x41)
				// becomes U+FF21.
				c[i] = (char) (c[i] + 65248);
			}
		}
		return new String(c);
	}
}
