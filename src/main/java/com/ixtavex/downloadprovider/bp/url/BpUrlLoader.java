/*
 * Performs one HTTP request on the thread that calls run. openConnection configures an
 * HttpURLConnection from the URL, headers, timeouts and method. load then writes any POST body,
 * reads the status and headers, and tells the response listener. After that it reads the body into
 * memory, or streams it to the read listener when one is set. A run ends with at most one
 * callback, either complete or error, and none once cancelled. Call the setters before run. cancel
 * sets the flag, drops every listener and interrupts the running thread, which the read loop
 * checks.
 */
package com.ixtavex.downloadprovider.bp.url;

import android.text.TextUtils;

import com.ixtavex.downloadprovider.androidutil.XLLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

public class BpUrlLoader extends BpFuture implements IBpUrlLoader {
	/**
	 * 60 s to connect and 300 s per read, used until setTimeOut is given positive values.
	 */
	private static final int DEFAULT_CONNECT_TIME_OUT = 60000;
	private static final int DEFAULT_READ_TIME_OUT = 300000;
	private static final String TAG = "BpUrlLoader";

	public interface IBpOnUrlLoaderErrorListener {
		void onError(int errCode, BpUrlLoader urlLoader);
	}

	public interface IBpOnUrlLoaderCompleteListener {
		void onComplete(int respCode,
				Map<String, List<String>> headers,
				byte[] content,
				BpUrlLoader urlLoader);
	}

	public interface IBpOnUrlLoaderReadListener {
		// if set, read data is passed here instead of being collected into the completed content
		void onRead(byte[] content, int length, BpUrlLoader urlLoader);
	}
	
	/**
	 * Called before the body is read, so a listener that cancels here stops the body read.
	 */
	public interface IBpOnResponseListener {
		void onResponse(int respCode, Map<String, List<String>> headers,BpUrlLoader urlLoader);
	}

	private String mUrl;
	private String mHttpMethod;
	private String mPostContent;
	private List<byte[]> mPostContentByteList;
	private String mPostFilePath;
	private int mConnectionTimeOut;
	private Map<String, String> mHttpHeaders;
	private int mReadTimeOut;
	private IBpOnUrlLoaderErrorListener mOnErrorListener;
	private IBpOnUrlLoaderReadListener mOnReadListener;
	private IBpOnResponseListener mOnResponseListener;
	private IBpOnUrlLoaderCompleteListener mOnCompleteListener;
	private HttpURLConnection mHttpConn;

	private boolean mGZip = false;// whether the response body is gzip-compressed

	/**
	 * Holds the thread executing load, so cancel can interrupt it.
	 */
	private Thread mThread = null;
	
	/**
	 * Defaults to 0, which equals MODE_ACTUAL, so each body read is followed by a 200 ms sleep
	 * unless setMode changes it. A 1 MB body in 16 KB chunks takes at least 64 reads, about 12.8 s
	 * of sleeping.
	 */
	private int mMode;

	public BpUrlLoader(String url) {
		mUrl = url;
		mHttpMethod = "GET";
		mConnectionTimeOut = DEFAULT_CONNECT_TIME_OUT;
		mReadTimeOut = DEFAULT_READ_TIME_OUT;
		mCancel = false;
		mHttpHeaders = new HashMap<String, String>();
	}

	public void run() {
		XLLog.log(TAG, this + "-run");
		try{
			// The thread is recorded before load so that a cancel from another thread can
			// interrupt the blocking reads.
			mThread = Thread.currentThread();
			load();
		}catch(InterruptedException ex){
			return;
		}
	}
	
	@Override
	public void setMode(int mode){
		mMode = mode;
	}


	/**
	 * Listeners are nulled first so that later callback checks in load find nothing to call.
	 * mThread is cleared so a repeat cancel does not interrupt again.
	 */
	public void cancel() {
		super.cancel();
		mOnReadListener = null;
		mOnResponseListener = null;
		mOnErrorListener = null;
		mOnCompleteListener = null;
		if (null != mThread && !mThread.isInterrupted()){
			mThread.interrupt();
			mThread = null;
		}
		
	}

	public void setBpOnUrlLoaderErrorListener(IBpOnUrlLoaderErrorListener listener) {
		if (null != listener) {
			mOnErrorListener = listener;
		}
	}

	public void setBpOnUrlLoaderCompleteListener(IBpOnUrlLoaderCompleteListener listener) {
		if (null != listener) {
			mOnCompleteListener = listener;
		}
	}

	public void setBpOnUrlLoaderReadListener(IBpOnUrlLoaderReadListener listener) {
		if (null != listener) {
			mOnReadListener = listener;
		}
	}
	
	/**
	 * Unlike the other setters, this one accepts null and so clears the listener.
	 */
	public void setOnResponseListener(IBpOnResponseListener listener) {
		mOnResponseListener = listener;
	}

	/**
	 * Replaces the header map instead of merging; zip makes load wrap the input in a
	 * GZIPInputStream.
	 */
	public void setHttpMethod(String httpMethod, String contentIfPost,String filePathIfPost,HashMap<String, String> httpHeadersIfPost,List<byte[]> httpContentByteList, boolean zip) {
		mHttpMethod = httpMethod;
		mPostContent = contentIfPost;
		mPostFilePath = filePathIfPost;
		mHttpHeaders = httpHeadersIfPost;
		mPostContentByteList = httpContentByteList;
		mGZip = zip;
	}
	

	public void setTimeOut(int connectTimeOutMs, int readTimeOutMs) {
		if (connectTimeOutMs > 0) {
			mConnectionTimeOut = connectTimeOutMs;
		}
		if (readTimeOutMs > 0) {
			mReadTimeOut = readTimeOutMs;
		}
	}

	private void load() throws InterruptedException{
		if (mCancel)
			return;

		if (!openConnection()) {
			if (null != mOnErrorListener && !mCancel)
				mOnErrorListener.onError(-1, BpUrlLoader.this);
			return;
		}

		// The method is compared case-sensitively, so only "POST" sends a body.
		if (mHttpMethod.equals("POST")) {
			OutputStream os = null;
			try {
				os = mHttpConn.getOutputStream();
				
				// A byte list takes precedence and the string content is then not sent; the file,
				// if any, is appended after either one.
				if(null != mPostContentByteList)
				{
					for (byte[] data : mPostContentByteList) {
						os.write(data);
						os.flush();
					}
				}
				else if (!TextUtils.isEmpty(mPostContent))
				{
					os.write(mPostContent.getBytes());
				}

				if (null != mPostFilePath) {
					// The file is copied in 1024-byte chunks until read returns -1.
					RandomAccessFile raf = new RandomAccessFile(mPostFilePath,"rw");
					int len = 0;
					byte[] cbuf = new byte[1024];
					while ((len = raf.read(cbuf)) != -1) {
						os.write(cbuf, 0, len);
					}
					raf.close();
				}

				os.flush();
				os.close();
			} catch (IOException e) {
				closeConnection(null, os);
				if (null != mOnErrorListener && !mCancel)
					mOnErrorListener.onError(-1, BpUrlLoader.this);
				return;
			}
		}

		byte[] readBuffer = null;
		InputStream is = null;
		ByteArrayOutputStream bos = null;
		byte[] content = null;

		int respCode = -1;
		Map<String, List<String>> headers = null;

		try {
			bos = new ByteArrayOutputStream(1024);

			// getResponseCode sends the request if it has not been sent yet and blocks for the
			// reply.
			respCode = mHttpConn.getResponseCode();
			headers = mHttpConn.getHeaderFields();

			XLLog.log(TAG,"func load : respCode = " + respCode);
			if(null != mOnResponseListener){
				mOnResponseListener.onResponse(respCode, headers, BpUrlLoader.this);
			}
			
			// when interrupted or on an error status, the body is skipped and completion is
			// reported without content
			if(!Thread.interrupted() && respCode < HttpURLConnection.HTTP_BAD_REQUEST) {
				if (mGZip) {
					is = new GZIPInputStream(mHttpConn.getInputStream());
				} else {
					is = mHttpConn.getInputStream();
				}

				XLLog.log(TAG, "contentLength = " + mHttpConn.getContentLength()
						+ " , Accept-Encoding = "
						+ mHttpConn.getHeaderField("Accept-Encoding"));


				readBuffer = new byte[16384];
				int readedBytes = 0;
				while (!Thread.interrupted() && (readedBytes = is.read(readBuffer)) != -1) {
					if (null != mOnReadListener) {
						mOnReadListener.onRead(readBuffer, readedBytes, BpUrlLoader.this);
					} else {
						bos.write(readBuffer, 0, readedBytes);
					}
					
					if(mMode==MODE_ACTUAL)
						Thread.sleep(200);
				}

				// With a read listener set, nothing reaches bos, so content is an empty array. For
				// statuses of 400 or above, content stays null.
				content = bos.toByteArray();
				bos.close();
				bos = null;
			}
		} catch (Exception e) {
			closeConnection(is, bos);
			if (null != mOnErrorListener && !mCancel) {
				mOnErrorListener.onError(-1, BpUrlLoader.this);
			}
			return;
		}
		closeConnection(is, null);
		if (null != mOnCompleteListener && !mCancel) {
			mOnCompleteListener.onComplete(respCode, headers, content, BpUrlLoader.this);
		}
	}

	/**
	 * Returns false after a malformed URL, an I/O failure or a security failure, and then
	 * disconnects and nulls mHttpConn. Headers are applied in the map's iteration order.
	 */
	private boolean openConnection() {
		boolean bRet = true;

		try {
			XLLog.log(TAG, mUrl);
			URL url = new URL(mUrl);
			mHttpConn = (HttpURLConnection) url.openConnection();
			mHttpConn.setDoInput(true);
			mHttpConn.setUseCaches(false);

			if (null != mHttpHeaders) {
				Set<String> set = mHttpHeaders.keySet();
				for (String key : set) {
					mHttpConn.setRequestProperty(key, mHttpHeaders.get(key));
				}
			}

			mHttpConn.setConnectTimeout(mConnectionTimeOut);
			mHttpConn.setReadTimeout(mReadTimeOut);
			mHttpConn.setRequestMethod(mHttpMethod);
			if (mHttpMethod.equals("POST")) {
				// setDoOutput must be set before getOutputStream in load can write the POST body.
				mHttpConn.setDoOutput(true);
			}
		} catch (MalformedURLException e) {
			bRet = false;
			XLLog.log(TAG,"func openConnection : catched MalformedURLException");
			closeHttpConnection();
		} catch (IOException e) {
			bRet = false;
			XLLog.log(TAG,"func openConnection : catched IOException");
			closeHttpConnection();
		} catch (SecurityException e) {
			bRet = false;
			XLLog.log(TAG,"func openConnection : catched SecurityException");
			closeHttpConnection();
		}
		return bRet;
	}

	private void closeHttpConnection() {
		if (mHttpConn != null) {
			mHttpConn.disconnect();
			mHttpConn = null;
		}
	}

	/**
	 * Close failures are swallowed so cleanup never throws.
	 */
	private void closeConnection(InputStream is, OutputStream os) {
		if (null != is) {
			try {
				is.close();
			} catch (Exception e) {
			}
		}
		if (null != os) {
			try {
				os.close();
			} catch (Exception e) {
			}
		}
	}
}
