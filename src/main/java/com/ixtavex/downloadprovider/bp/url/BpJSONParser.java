/*
 * Decodes the body with the default charset and strips CRLF pairs. It builds a JSONObject and
 * hands it to the subclass's parseJson. A JSONException from either step returns null and sets
 * DATA_LOADER_PARSE_ERROR.
 */
package com.ixtavex.downloadprovider.bp.url;

import com.ixtavex.downloadprovider.androidutil.XLLog;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BpJSONParser extends IBpDataLoaderParser {

	private static String TAG = "BpJSONParser";
	public abstract Object parseJson(JSONObject json) throws JSONException;
	
	@Override
	public Object parse(byte[] content)
	{
		Object result = null;
		String strJson = new String(content).replace("\r\n", "");
		XLLog.log(TAG, "json str is: "+strJson);
		
		try {
			JSONObject json = new JSONObject(strJson);
			result = parseJson(json);
		} catch (JSONException e) {
			XLLog.log(TAG, "failed to create json");
			XLLog.log(TAG, "error:" + e.getMessage());
			mErrCode = BpDataLoader.DATA_LOADER_PARSE_ERROR;
		}
		
		return result;
		
	}
}
