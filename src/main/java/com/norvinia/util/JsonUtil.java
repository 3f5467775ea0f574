/*
 * Converts a page list to a JSON array of objects and back, one object per page in list order. The
 * key names written in pageListToJson must match the ones read in jsonToPageList.
 */
package com.norvinia.util;

import com.norvinia.object.Page;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The page list as JSON: [{"totalCharsSkip":0,"curPageChars":480,"pageIndex":0},...].
 */
public class JsonUtil {

	public static String pageListToJson(List<Page> pageList) {
		JSONArray array = new JSONArray();
		try {
			for (Page page : pageList) {
				JSONObject obj = new JSONObject();
				obj.put("totalCharsSkip", page.getTotalCharsSkip());
				obj.put("curPageChars", page.getCurPageChars());
				obj.put("pageIndex", page.getPageIndex());
				array.put(obj);
			}
		} catch (JSONException e) {
			// On failure, the array built so far is still returned.
			e.printStackTrace();
		}
		return array.toString();
	}

	/**
	 * An ArrayList of the pages; empty when json is null (no saved list) or not a page list.
	 */
	public static List<Page> jsonToPageList(String json) {
		ArrayList<Page> list = new ArrayList<Page>();
		if (json == null) {
			return list;
		}
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				// getLong and getInt throw when a key is missing or not a number, and that lands
				// in the catch below.
				list.add(new Page(obj.getLong("totalCharsSkip"), obj
						.getInt("curPageChars"), obj.getInt("pageIndex")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// One bad entry empties the whole list, so a caller never gets a partly read list.
			list.clear();
		}
		return list;
	}
}
