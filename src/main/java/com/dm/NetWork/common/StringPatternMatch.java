package com.dm.NetWork.common;

import java.util.regex.Pattern;

public class StringPatternMatch {

	/**
	 * Separators may mix: 00:1A-2B:3C:4D:5E matches.
	 */
	private static final Pattern MAC_ADDR = Pattern.compile("[0-9A-Fa-f]{2}([:-][0-9A-Fa-f]{2}){5}");

	/** Six hex octets separated by ':' or '-'. */
	public static boolean isMacAddr(String text) {
		return text != null && MAC_ADDR.matcher(text).matches();
	}

	/** Whether the whole text matches the regular expression. */
	public static boolean isMatch(String text, String regex) {
		// Compiled on each call; a malformed regex throws PatternSyntaxException.
		return text != null && Pattern.compile(regex).matcher(text).matches();
	}
}
