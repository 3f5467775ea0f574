package com.dm.NetWork.common;

public class StringUtil {

	/** Equality that accepts null: two nulls are equal, a null and a string are not. */
	public static boolean compareSafe(String a, String b) {
		if (a == null) {
			return b == null;
		}
		// String.equals returns false for a null b.
		return a.equals(b);
	}
}
