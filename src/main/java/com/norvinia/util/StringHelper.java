/*
 * String helpers for display: shortening file names, formatting dates and cutting text down.
 */
package com.norvinia.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StringHelper {

	/**
	 * Example: "chapter.txt" with size 4 drops the extension, then becomes "cha.."; "abc.txt" with
	 * size 3 stays "abc". A size below 1 throws when the name is longer than size.
	 */
	public static String getShortString(String msg, int size) {
		String result = "";
		if (msg == null || "".equals(msg))
			return "未命名";

		int dotIndex = msg.lastIndexOf(".");
		// With no dot, lastIndexOf is -1 and the whole name is kept.
		result = dotIndex == -1 ? msg : msg.substring(0, dotIndex);
		if (result.length() > size) {
			result = result.substring(0, size - 1) + "..";
		}
		return result;
	}

	public static String dateToString(Date date, String dateFormat) {
		if (dateFormat == null || dateFormat.equals(""))
			dateFormat = "yyyy-MM-dd HH:mm";

		if (date == null)
			date = new Date();
		SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat);

		return dateFormatter.format(date);
	}
	
	/**
	 * Only strings longer than counts are trimmed and then cut; shorter ones come back untrimmed.
	 */
	public static String subString(String str,int counts){
		if(str!=null&&!"".equals(str)&&str.length()>counts){
			return str.trim().substring(0, Math.min(counts, str.trim().length()));
		}
		return str;
	}
}
