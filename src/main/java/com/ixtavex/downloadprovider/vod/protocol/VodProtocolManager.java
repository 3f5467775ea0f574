/*
 * Shared constants for the video-on-demand protocol: operation and HTTP result codes, network
 * section types, message ids with their Bundle keys, integer video format codes and enums for
 * section, format and source type. One instance is created lazily by getInstance and keeps two
 * concurrent maps, one of callback records keyed by an arbitrary object and one of integers keyed
 * by string.
 */
package com.ixtavex.downloadprovider.vod.protocol;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VodProtocolManager {

	public static final int VOD_PROTOCOL_OPT_SUCCESS  = 0;
	public static final int VOD_PROTOCOL_OPT_FAILED   = -1;
	
	public static final int VOD_SECTION_TYPE_TEL = 0;
	public static final int VOD_SECTION_TYPE_CNC = 1;
	public static final int VOD_SECTION_TYPE_SMALL_SP = 10; // small sp
	
	public static final int MSG_OBTAINED_VOD_URL_INFO             = 100;
	public static final int MSG_OBTAINED_CAN_VOD_INFO             = 101;
	public static final int MSG_OBTAINED_VOD_BATCH_INFO           = 102;
 
	public static final String BUNDLE_KEY_VOD_URL_DATA            = "bundle_key_vod_url_data"; 
	public static final String BUNDLE_KEY_CAN_VOD_INFO          = "bundle_key_can_vod_info";
	public static final String BUNDLE_KEY_VOD_BATCH_INFO          = "bundle_key_vod_batch_info";
	
	/**
	 * The integer codes are not enum ordinals: flv is 0 in both, but VodVideoFormat.mp4 has
	 * ordinal 1 while VIDEO_FORMAT_MP4 is 2, so convert explicitly between the two.
	 */
	public static final int VIDEO_FORMAT_FLV = 0;
	public static final int VIDEO_FORMAT_MP4 = 2;

	public static final int HTTP_SUCCESS = 0;
	public static final int HTTP_FAILED = -1;
	
	private static final String TAG = VodProtocolManager.class.getSimpleName();
	
	private static VodProtocolManager mInstance = null;
	
	public enum VodSectionType {
		tel,
		cnc,
		small_sp,
	}	
	
	public enum VodVideoFormat {
		flv, 
		mp4,
	}
	
	public enum VodSourceType {
		normal,
		local_appinner,
		local_system,
		webpage,
		lixian,
		cloudlist,
		vod_history,	
	}
	
	private VodProtocolManager() {
	}
	
	/**
	 * Creates the instance on the first call and returns that same object on later calls.
	 */
	public static VodProtocolManager getInstance() {
		if (mInstance == null) {
			mInstance = new VodProtocolManager();
		}
		
		return mInstance;
	}	
	
	/**
	 * An inner, non-static class, so each record also holds a reference to its manager; listener
	 * and request are kept as plain Object.
	 */
	private class VodCallbackInfo {
		public Object mListener;	
		public Object mRequest;
		public int protocolType;
	}
	
	/**
	 * ConcurrentHashMap throws on null keys or values, so neither map can hold null entries.
	 */
	private final Map<Object, VodCallbackInfo> mCallbackMap = new ConcurrentHashMap<Object, VodCallbackInfo>();
	private final Map<String, Integer> mCanVodMap = new ConcurrentHashMap<String, Integer>();
}
