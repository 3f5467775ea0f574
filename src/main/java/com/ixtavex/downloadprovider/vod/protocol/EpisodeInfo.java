/*
 * A serializable value holder for one episode of a video: how it is opened (cloud or direct
 * download), its address and ID, cloud identifiers and size, duration, current play position, next
 * and previous flags, an optional list of slices and an optional list of resolution links. Callers
 * set the public fields directly. Only the resolution list is private: it starts as null and is
 * created on the first addOneResourceData call.
 */
package com.ixtavex.downloadprovider.vod.protocol;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 分集信息
 */
public class EpisodeInfo implements Serializable {
    private static final long serialVersionUID = -5539264522636232162L;

    public static final int VOD_TYPE_USE_CLOUD = 1;/* 使用云点播 */
    public static final int VOD_TYPE_USE_SERVER = 2;/* 使用直接下载 */

    public int mVodType;// 打开类型：VOD_TYPE_USE_CLOUD 或 VOD_TYPE_USE_SERVER
    public String mTag;
    public VodProtocolManager.VodVideoFormat mVodVideoFormat;
    public String mTitle;// 文件名
    public String mUrl;// 连接地址
    public String mID;// 分集ID

    public String mCID;// 用于云点播
    public String mGCID;// 用于云点播
    public long mFileSize = 0;// 用于云点播
    public String mDurationStr; // 播放时长 字符串格式
    public int mDuration = 0; // 播放时长
    public int mCurPlayPos;
    public String mCurPlayUrl;

    public boolean mHaveNext = false;// 是否有下一集
    public boolean mHavePrev = false;// 是否有上一集
    
    public boolean mSliced = false; // 是否分片
    /**
     * Stays null unless a caller assigns it, and it is set independently of mSliced, so check both
     * before reading slices.
     */
    public List<SlicedUrlInfo> mSlicedUrlList = null; // 分片列表
    
	public boolean mIsFinished = true; // 是否完成
	
	public int mSizeType = 1; // 清晰度类型
	
	// 清晰度链接
    private List<SingleResourceData> mResourceDataList = null;   

	public static class SlicedUrlInfo implements Serializable {
		private static final long serialVersionUID = 5047737814942279263L;
		public String mSlicedUrl; // 分片链接
		public int mSlicedDuration; // 分片时长
	}
	
	public static class SingleResourceData implements Serializable {
		private static final long serialVersionUID = 8506728919898537523L;
		public String mName; // 清晰度文字信息
		public String mUrl;  // 视频链接地址
	}
	
	/**
	 * Creates the list on the first call, so getResourceDataList returns null until at least one
	 * entry has been added; entries keep insertion order and duplicates are kept.
	 */
	public void addOneResourceData(SingleResourceData resourceData) {
		if (mResourceDataList == null) {
			mResourceDataList = new ArrayList<SingleResourceData>();
		}
		mResourceDataList.add(resourceData);
	}
	
	/**
	 * Returns the stored list itself rather than a copy, so changes made through it change this
	 * episode; the result is null before the first add.
	 */
	public final List<SingleResourceData> getResourceDataList() {
		return mResourceDataList;
	}
}
