/*
 * Queries the box's getsysinfo CGI endpoint over HTTP and turns the reply into a XunLeiInfo.
 * getXunLeiSysInfo calls httpGet with a one-second timeout and filters out null and the "timeout"
 * and "503" markers. It then hands the body to parserJsonResultString, which tries the JSON-object
 * layout first and falls back to the positional JSON-array layout. Network and parse failures
 * along the way end as a null result rather than an exception, so callers must null-check.
 */
package com.dm.xunlei.remotedownload;

import android.util.Log;

import com.dm.NetWork.UDiskHost;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class XunLeiHandle {
	private static final String TAG = "XunLeiHandle";

	/**
	 * Returns null when the request times out, gets 503 or any other non-200 status, or when
	 * neither parser accepts the body. The catch also turns unexpected runtime errors into null.
	 */
	public static XunLeiInfo getXunLeiSysInfo() {
		XunLeiInfo mXunLeiInfo = null;
		try {
			String strResult = httpGet(UDiskHost.URL + "/cgi-bin/getsysinfo", 1);
			// "timeout" and "503" are marker strings from httpGet, not response
			// bodies.
			if (strResult == null || strResult.equals("timeout")) {
				mXunLeiInfo = null;
			} else if (strResult.equals("503")) {
				mXunLeiInfo = null;
			} else {
				// status code 200 OK
				Log.d(TAG, "!!! strResult = " + strResult);
				mXunLeiInfo = parserJsonResultString(strResult);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mXunLeiInfo;
	}

	/**
	 * The object parser returns null on any failure, including the ClassCastException raised when
	 * the body is a JSON array, and that null is what triggers the array fallback. If both parsers
	 * fail, the caller gets null.
	 */
	private static XunLeiInfo parserJsonResultString(String strResult) {
		XunLeiInfo mXunLeiInfo = parserJsonObjectResultString(strResult);
		if (mXunLeiInfo == null) {
			mXunLeiInfo = parserJsonArrayResultString(strResult);
		}
		return mXunLeiInfo;
	}

	// example "[0, 1, 1, 1, "<bind key>", 1, <version>, <user name>]"
	private static XunLeiInfo parserResultString(String strResult) {

		if (strResult != null) {
			String s1 = strResult.replaceAll(" ", "");
			Log.d(TAG, "strResult = " + s1);
			String s2 = s1.substring(1, s1.length() - 1);
			String[] result = s2.split(",");
			Log.d(TAG, "strResult = " + s2);
			Log.d(TAG, "result.length = " + result.length);

		}

		return null;
	}

	// buffer = '[0, 1, 0, 0, ""]'

	@SuppressWarnings("unused")
	private static XunLeiInfo parserJsonArrayResultString(String strResult) {
		// Positional layout: index 0 is the result code, where 0 means success. Indices 1, 2, 3, 5
		// and 8 are flags that count as true only when equal to 1, and indices 4, 6 and 7 are the
		// bind key, version and user name. The array needs at least nine elements; any missing
		// index or non-numeric flag throws, and the whole parse returns null. Box name has no slot
		// here and stays null.
		XunLeiInfo mXunLeiInfo = new XunLeiInfo();
		try {
			JSONTokener jsonTokener = new JSONTokener(strResult);
			JSONArray jsonArray = (JSONArray) jsonTokener.nextValue();
			Log.d(TAG, "jsonObject.length() = " + jsonArray.length());
			int temp = jsonArray.getInt(0);
			if (temp == 0) {
				mXunLeiInfo.setResult(true);
			} else {
				mXunLeiInfo.setResult(false);
			}

			if ((temp = jsonArray.getInt(1)) == 1) {
				mXunLeiInfo.setIs_net_ok(true);
			} else {
				mXunLeiInfo.setIs_net_ok(false);
			}
			if ((temp = jsonArray.getInt(2)) == 1) {
				mXunLeiInfo.setIs_license_ok(true);
			} else {
				mXunLeiInfo.setIs_license_ok(false);
			}
			if ((temp = jsonArray.getInt(3)) == 1) {
				mXunLeiInfo.setIs_bind_ok(true);
			} else {
				mXunLeiInfo.setIs_bind_ok(false);
			}
			mXunLeiInfo.setBind_active_key(jsonArray.getString(4));
			if ((temp = jsonArray.getInt(5)) == 1) {
				mXunLeiInfo.setIs_disk_ok(true);
			} else {
				mXunLeiInfo.setIs_disk_ok(false);
			}
			mXunLeiInfo.setVersion(jsonArray.getString(6));
			mXunLeiInfo.setUser_name(jsonArray.getString(7));
			if ((temp = jsonArray.getInt(8)) == 1) {
				mXunLeiInfo.setIs_ever_binded(true);
			} else {
				mXunLeiInfo.setIs_ever_binded(false);
			}
			Log.d(TAG, "mXunLeiInfo = " + mXunLeiInfo);
			return mXunLeiInfo;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static XunLeiInfo parserJsonObjectResultString(String strResult) {
		// All ten keys must be present, since getString throws on a missing key and the catch then
		// returns null. A reply lacking box_name therefore fails as a whole.
		XunLeiInfo mXunLeiInfo = new XunLeiInfo();
		try {
			// Removes the spaces around the reply only; those inside string values such as
			// box_name or user_name are kept.
			strResult = strResult.trim();
			Log.d(TAG, "parserJsonResultString2  strResult = " + strResult);
			JSONTokener jsonTokener = new JSONTokener(strResult);
			JSONObject mJSONObject = (JSONObject) jsonTokener.nextValue();
			String result = null;
			String is_net_ok = null;
			String is_license_ok = null;
			String is_bind_ok = null;
			String bind_active_key = null;
			String is_disk_ok = null;
			String version = null;
			String user_name = null;
			String is_ever_binded = null;
			String box_name = null;
			// {"result": 0, "is_net_ok": "1", "is_license_ok": "1", "is_bind_ok": "1",
			// "bind_active_key": "<bind key>",
			// "is_disk_ok": "1", "version": "<version>", "user_name": "", "is_ever_binded": "1",
			// "box_name": "<box name>"}
			result = mJSONObject.getString("result");
			is_net_ok = mJSONObject.getString("is_net_ok");
			is_license_ok = mJSONObject.getString("is_license_ok");
			is_bind_ok = mJSONObject.getString("is_bind_ok");
			bind_active_key = mJSONObject.getString("bind_active_key");
			is_disk_ok = mJSONObject.getString("is_disk_ok");
			version = mJSONObject.getString("version");
			user_name = mJSONObject.getString("user_name");
			is_ever_binded = mJSONObject.getString("is_ever_binded");
			box_name = mJSONObject.getString("box_name");

			// Android's getString coerces the numeric result 0 to "0", so a numeric or a string
			// zero both count as success; any other value, such as -1, does not.
			if (result.equals("0")) {
				mXunLeiInfo.setResult(true);
			} else {
				mXunLeiInfo.setResult(false);
			}

			// Only the exact string "1" sets a flag; "0", "true" or an empty string all give
			// false.
			if ("1".equalsIgnoreCase(is_net_ok)) {
				mXunLeiInfo.setIs_net_ok(true);
			} else {
				mXunLeiInfo.setIs_net_ok(false);
			}
			if ("1".equalsIgnoreCase(is_license_ok)) {
				mXunLeiInfo.setIs_license_ok(true);
			} else {
				mXunLeiInfo.setIs_license_ok(false);
			}
			if ("1".equalsIgnoreCase(is_bind_ok)) {
				mXunLeiInfo.setIs_bind_ok(true);
			} else {
				mXunLeiInfo.setIs_bind_ok(false);
			}
			mXunLeiInfo.setBind_active_key(bind_active_key);
			if ("1".equalsIgnoreCase(is_disk_ok)) {
				mXunLeiInfo.setIs_disk_ok(true);
			} else {
				mXunLeiInfo.setIs_disk_ok(false);
			}
			mXunLeiInfo.setVersion(version);
			mXunLeiInfo.setUser_name(user_name);
			if ("1".equalsIgnoreCase(is_ever_binded)) {
				mXunLeiInfo.setIs_ever_binded(true);
			} else {
				mXunLeiInfo.setIs_ever_binded(false);
			}
			mXunLeiInfo.setBox_name(box_name);

			Log.d(TAG, "mXunLeiInfo = " + mXunLeiInfo);
			return mXunLeiInfo;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// Get Http Section
	public static String httpGet(String uriAPI, int timeout) {
		// Timeout is given in seconds and applied to both connect and socket read, so timeout 1
		// gives 1000 ms each. Returns the body on 200, the marker "503" on 503, "timeout" on any
		// SocketException or SocketTimeoutException, and null on other statuses or I/O errors.
		HttpGet httpRequest = new HttpGet(uriAPI);
		try {
			// get HttpClient interface
			DefaultHttpClient mDefaultHttpClient = new DefaultHttpClient();
			// set timeout
			mDefaultHttpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
					timeout * 1000);
			mDefaultHttpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, timeout * 1000);

			// send HttpGet object to Server and get the Http Response
			HttpResponse httpResponse = mDefaultHttpClient.execute(httpRequest);
			// when the Http Response status code is 200,
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// EntityUtils.toString reads the whole entity, decoding it with its declared
				// charset or ISO-8859-1 when none is given.
				return EntityUtils.toString(httpResponse.getEntity());
			} else if ((httpResponse.getStatusLine().getStatusCode()) == 503) {
				Log.e(TAG, "Error Response = " + httpResponse.getStatusLine().toString());
				return "503";
			} else {
				Log.e(TAG, "Error Response" + httpResponse.getStatusLine().toString()); // something
																						// is
																						// wrong
			}
		} catch (ClientProtocolException e) {
			Log.e(TAG, e.getMessage().toString());
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, e.getMessage().toString());
		} catch (SocketTimeoutException e) {
			Log.e(TAG, "" + e);
			return "timeout";
		} catch (SocketException e) {
			Log.e(TAG, e.getMessage().toString());
			// A refused or reset connection gets the same marker as a timeout, so callers cannot
			// tell the two apart.
			return "timeout";

		} catch (IOException e) {
			Log.e(TAG, "" + e);
		}
		return null;
	}

}
