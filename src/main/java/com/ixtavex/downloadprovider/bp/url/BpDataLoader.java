/*
 * Runs one HTTP request through an owned BpUrlLoader and merges its response, completion and error
 * callbacks into one completion callback that carries an error code, the parsed body and the
 * headers. The parser runs only on status 200; any other status becomes the error code. Set the
 * listener before calling run, which blocks the calling thread until the request finishes.
 */
package com.ixtavex.downloadprovider.bp.url;

import com.ixtavex.downloadprovider.androidutil.XLLog;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BpDataLoader extends BpFuture {
	private static final String TAG = "BpDataLoader";

	private BpUrlLoader mUrlLoader;

	public Object mUserData;

	public interface IBpOnDataLoaderCompleteListener {
		void onComplete(int respCode, Object respData, Map<String, List<String>> respHeaders, BpDataLoader dataLoader);
	}

	/**
	 * These codes share the respCode slot with HTTP statuses and the url loader's -1, so listeners
	 * can tell them apart only by value.
	 */
	public static final int DATA_TOO_LARGE_ERROR = 999;
	public static final int DATA_LOADER_PARSE_ERROR = 1000;

	private IBpOnDataLoaderCompleteListener mOnDataLoaderCompleteListener;

	public IBpDataLoaderParser mParser;
	/**
	 * Starts at 0. It is then set to the HTTP status for non-200 replies, the parser's code, -1
	 * from the url loader, or DATA_TOO_LARGE_ERROR.
	 */
	protected int mError = 0;

	public BpDataLoader(String url,String httpMethod, String contentIfPost,IBpDataLoaderParser parser)
	{
		this(url, httpMethod, contentIfPost, null, null, null, parser, false);
	}
	
	public BpDataLoader(String url, String httpMethod, String contentIfPost,String filePathIfPost, IBpDataLoaderParser parser)
	{
		this(url, httpMethod, contentIfPost, filePathIfPost, null, null, parser, false);
	}

	public BpDataLoader(String url, String httpMethod, String contentIfPost,String filePathIfPost, HashMap<String, String> httpHeadersIfPost, IBpDataLoaderParser parser)
	{
		this(url, httpMethod, contentIfPost, filePathIfPost, httpHeadersIfPost, null, parser, false);
	}
	
	public BpDataLoader(String url,String httpMethod, String contentIfPost,IBpDataLoaderParser parser, boolean bZip)
	{
		this(url, httpMethod, contentIfPost, null, null, null, parser, bZip);
	}

	/**
	 * Timeouts are applied after delegation because the url loader exists only once the main
	 * constructor has run; non-positive values keep its defaults.
	 */
	public BpDataLoader(String url,String httpMethod, String contentIfPost,String filePathIfPost, HashMap<String, String> httpHeadersIfPost,IBpDataLoaderParser parser, int connectTimeOutMs, int readTimeOutMs)
	{
		this(url, httpMethod, contentIfPost, filePathIfPost, httpHeadersIfPost, null, parser, false);
		mUrlLoader.setTimeOut(connectTimeOutMs, readTimeOutMs);
	}

	/**
	 * The byte list comes before the file path here, but after the headers in the main
	 * constructor.
	 */
	public BpDataLoader(String url,String httpMethod, String contentIfPost,List<byte[]> contentByteList,String filePathIfPost,HashMap<String, String> httpHeadersIfPost, IBpDataLoaderParser parser, int connectTimeOutMs, int readTimeOutMs)
	{
		this(url, httpMethod, contentIfPost, filePathIfPost, httpHeadersIfPost, contentByteList, parser, false);
		mUrlLoader.setTimeOut(connectTimeOutMs, readTimeOutMs);
	}	
	
	public BpDataLoader(String url, String httpMethod, String contentIfPost,String filePathIfPost, HashMap<String, String> httpHeadersIfPost,List<byte[]> contentByteList, IBpDataLoaderParser parser, boolean bZip)
	{
		mParser = parser;

		mUrlLoader = new BpUrlLoader(url);
		// Runs once status and headers are known, before the body is read. Example: Content-Length
		// 3000000 is at least 2*1024*1024 = 2097152, so the caller gets DATA_TOO_LARGE_ERROR. A
		// non-numeric length throws in parseInt and is ignored.
		mUrlLoader.setOnResponseListener(new BpUrlLoader.IBpOnResponseListener() {
			@Override
			public void onResponse(int respCode,
					Map<String, List<String>> headers, BpUrlLoader urlLoader) {
				if (HttpURLConnection.HTTP_OK == respCode && null != headers) {
					List<String> contentLengthHeader = headers.get("Content-Length");
					if (null != contentLengthHeader && contentLengthHeader.size() > 0) {
						String sLength = contentLengthHeader.get(0);
						try {
							int contentLength = Integer.parseInt(sLength);
							if (contentLength >= 1024 * 1024 * 2) {
								mError = DATA_TOO_LARGE_ERROR;
								
								if (null != mOnDataLoaderCompleteListener) {
									mOnDataLoaderCompleteListener.onComplete(mError, null, null, BpDataLoader.this);
									// The listener is cleared so it is notified only once. cancel
									// then drops the url loader's listeners and interrupts this
									// thread, so the body is skipped and no second completion
									// follows.
									mOnDataLoaderCompleteListener = null;
								}
								BpDataLoader.this.cancel();
							}
						}catch (Exception e) {
							
						}
					}
				}
			}
		});
		
		mUrlLoader.setBpOnUrlLoaderCompleteListener(new BpUrlLoader.IBpOnUrlLoaderCompleteListener()
		{
			// On 200 the parser supplies the result and error code; without a parser, respData
			// stays null. Any other status, such as 204 or 404, becomes mError with null data.
			public void onComplete(int respCode,Map<String, List<String>> headers, byte[] content, BpUrlLoader urlLoader)
			{
				Object respData = null;

				if (respCode == HttpURLConnection.HTTP_OK)
				{
					if (mParser != null)
					{
						respData = mParser.parse(content);
						mError = mParser.getError();
					}
				}
				else
				{
					mError = respCode;
				}

				if (mOnDataLoaderCompleteListener != null)
				{
					mOnDataLoaderCompleteListener.onComplete(mError, respData, headers, BpDataLoader.this);
				}
			}
		});

		mUrlLoader.setBpOnUrlLoaderErrorListener(new BpUrlLoader.IBpOnUrlLoaderErrorListener()
		{
			public void onError(int errCode, BpUrlLoader urlLoader)
			{
				mError = errCode;

				if (mOnDataLoaderCompleteListener != null)
				{
					mOnDataLoaderCompleteListener.onComplete(mError, null, null, BpDataLoader.this);
				}
			}
		});

		// This map replaces the loader's headers, so null means no request properties are set.
		mUrlLoader.setHttpMethod(httpMethod, contentIfPost, filePathIfPost, httpHeadersIfPost, contentByteList, bZip);
	}

	public void run()
	{
		XLLog.log(TAG, "run------------");
		if (mUrlLoader != null)
		{
			mUrlLoader.run();
		}
	}

	@Override
	public void cancel() 
	{
		if(mUrlLoader!=null)
		{
			mUrlLoader.cancel();
			super.cancel();
		}
	}

	/**
	 * Null is ignored, so a listener can't be removed this way.
	 */
	public void setBpOnDataLoaderCompleteListener(IBpOnDataLoaderCompleteListener listener)
	{
		if (listener != null)
		{
			mOnDataLoaderCompleteListener = listener;
		}
	}
}
