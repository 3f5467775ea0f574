/*
 * Sends one HTTP POST whose form body holds a single "data" field, using a new DefaultHttpClient
 * per call, and folds the outcome into a string. The response body is returned on 200, "503" on
 * service unavailable, "timeout" on a socket timeout or socket error, and null for any other
 * status or caught failure. The request being executed is kept in a volatile field so abort(),
 * called from another thread, can cancel it while post() blocks in execute().
 */
package com.dm.NetWork.airdevice.WebSetting;

import android.util.Log;

import com.dm.NetWork.android.utils.MLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpUrlConnection {
	private static final String TAG = "httpUrlConnection";
	/**
	 * Shared between post() and abort(); volatile so a write on the posting thread is seen by the
	 * aborting thread.
	 */
	private volatile HttpPost httpRequest = null;
	
	public     String   post(String uriAPI, String xmlVal){	
		// The default timeout is 5 seconds.
		return post(uriAPI, xmlVal,5);
	}
	
	public     String   post(String uriAPI, String xmlVal,int timeout){			
		MLog.d("", "uriAPI = "+uriAPI);
		MLog.d("", "xmlVal = "+xmlVal);
		MLog.d("", "timeout = "+timeout);
		httpRequest = new HttpPost(uriAPI);
		List <NameValuePair> params = new ArrayList <NameValuePair>();
		params.add(new BasicNameValuePair("data", xmlVal));

		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			DefaultHttpClient mDefaultHttpClient = new DefaultHttpClient();
			// timeout is in seconds: 5 becomes 5000 ms, applied both to connecting and to waiting
			// for data.
			mDefaultHttpClient.getParams().setParameter("http.connection.timeout",timeout*1000);
			mDefaultHttpClient.getParams().setParameter("http.socket.timeout",timeout*1000);
			HttpResponse httpResponse = mDefaultHttpClient.execute(httpRequest);

			Log.d(TAG, "StatusCode = "+httpResponse.getStatusLine().getStatusCode());
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return EntityUtils.toString(httpResponse.getEntity());
			} else {
				// 503 is returned as a marker so the caller can retry; any other non-200 status
				// falls through to null.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_SERVICE_UNAVAILABLE){
					Log.e(TAG, "Error Response = "+httpResponse.getStatusLine().toString());
					httpRequest = null;
					return "503"; 
				}else{
					Log.e(TAG, "Error Response"+httpResponse.getStatusLine().toString());
				}
			}
		} catch (ClientProtocolException e) {
			Log.e(TAG, e.getMessage().toString());
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, e.getMessage().toString());
		} catch (SocketTimeoutException e) {
			Log.e(TAG, ""+e);
			httpRequest = null;
			return "timeout";
		} catch (SocketException e) {
			// SocketException must be caught before IOException, its superclass; it is reported
			// the same way as a timeout.
			e.printStackTrace();
			httpRequest = null;
			return "timeout";
		} catch (IOException e) {
			Log.e(TAG, ""+e);
		}
		httpRequest = null;
		return null;
    }
	
	public void abort(){
		// Read once into a local so a concurrent reset to null cannot land between the check and
		// the call.
		HttpPost request = httpRequest;
		if(request!=null){
			request.abort();
		}
	}
}
