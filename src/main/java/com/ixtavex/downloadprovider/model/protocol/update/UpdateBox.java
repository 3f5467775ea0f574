package com.ixtavex.downloadprovider.model.protocol.update;

import android.os.Handler;

import com.ixtavex.downloadprovider.androidutil.AndroidConfig;
import com.ixtavex.downloadprovider.bp.BpBox;
import com.ixtavex.downloadprovider.bp.BpToken;
import com.ixtavex.downloadprovider.bp.url.BpDataLoader;
import com.ixtavex.downloadprovider.bp.url.BpJSONParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * Asks the update server whether a newer app version exists. The answer reaches the listener as
 * message MSG_GET_UPDATE_INFO_COMPLETE (10004, the id Update handles): arg1 the error code
 * (0 = success), obj a BpToken whose mResult is the UpdateInfo (null on failure).
 *
 * The server is reached as GET UPDATE_URL?productid=..&version=.. and answers JSON:
 * {"value":int, "latest_version":str, "latest_url":str, "delay_day":int, "server_time":long,
 *  "update_from":int, "markets":[{"package_name":str, "priority":int}]}; missing keys read as
 * 0 / null / no markets. Like the feedback servers, the host is a reserved ".example" name.
 */
public class UpdateBox extends BpBox {

    public static final int MSG_GET_UPDATE_INFO_COMPLETE = 10004;
    public static final String UPDATE_URL = "http://update.pad.example/cgi-bin/check_update";

    private final Handler mListener;

    public UpdateBox(Handler listener, Object userData) {
        super(listener, userData);
        mListener = listener;
    }

    /** Starts the query; returns 0 when it was started. */
    public int getUpdateInfo() {
        String url = UPDATE_URL + "?productid=" + AndroidConfig.getProductId()
                + "&version=" + AndroidConfig.getVersionName();
        BpDataLoader loader = new BpDataLoader(url, "GET", null, new UpdateInfoParser());
        loader.setBpOnDataLoaderCompleteListener(new BpDataLoader.IBpOnDataLoaderCompleteListener() {
            @Override
            public void onComplete(int errorCode, Object data, Map<String, List<String>> headers,
                    BpDataLoader dataLoader) {
                // A parser result of null counts as a parse error, so success always comes with an
                // UpdateInfo.
                if (errorCode == 0 && data == null) {
                    errorCode = BpDataLoader.DATA_LOADER_PARSE_ERROR;
                }
                setStatus(errorCode == 0 ? STATUS_SUCCESS : STATUS_FAILED);
                BpToken token = new BpToken();
                token.mResult = data;
                token.mRunnerId = getRunnerId();
                token.mUserData = mUserData;
                if (mListener != null) {
                    // arg2 is always -1.
                    mListener.obtainMessage(MSG_GET_UPDATE_INFO_COMPLETE, errorCode, -1, token).sendToTarget();
                }
            }
        });
        setBpFuture(loader);
        return runBox(this);
    }

    static class UpdateInfoParser extends BpJSONParser {
        @Override
        public Object parseJson(JSONObject json) throws JSONException {
            UpdateInfo info = new UpdateInfo();
            info.mValue = json.optInt("value");
            // A missing key gives null here, not "".
            info.mLatestVersion = json.optString("latest_version", null);
            info.mLatestUrl = json.optString("latest_url", null);
            info.mDelayDay = json.optInt("delay_day");
            info.mServerTime = json.optLong("server_time");
            info.mUpdateFrom = json.optInt("update_from");
            JSONArray markets = json.optJSONArray("markets");
            // With no "markets" key the list stays empty.
            for (int i = 0; markets != null && i < markets.length(); i++) {
                // An element that is not an object throws JSONException out of parseJson.
                JSONObject m = markets.getJSONObject(i);
                UpdateInfo.MarketInfo market = new UpdateInfo.MarketInfo();
                market.packageName = m.optString("package_name", null);
                market.priority = m.optInt("priority");
                info.mMarketInfoList.add(market);
            }
            return info;
        }
    }
}
