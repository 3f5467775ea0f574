/*
 * Singleton helper for on-demand playback that launches the player activity for a local file,
 * reads and writes the last playback position through PlayRecordHelper, keeps the default
 * definition choice in a private preferences file, and builds a playlist URL for an episode with
 * sliced URLs. It also holds constants used elsewhere: a loopback server address and mutable port,
 * client tags and key strings, size and media type codes, and state and result codes.
 * startVodPlayFromLocal gets parameters from VodPlayerParamFactory and passes them to the private
 * startVodPlayView, which starts VodPlayerActivity with them as an extra.
 */
package com.ixtavex.downloadprovider.vod;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ixtavex.downloadprovider.androidutil.XLLog;
import com.ixtavex.downloadprovider.vod.playrecord.PlayRecordHelper;
import com.ixtavex.downloadprovider.vod.protocol.EpisodeInfo;
import com.ixtavex.downloadprovider.vod.protocol.VodProtocolManager;
import com.cyvolio.mediaplayer.PlayListUrl;

public class VodUtil {

	private static final String TAG = VodUtil.class.getSimpleName();
	/**
	 * Created eagerly when the class loads; with the private constructor, getInstance is the only
	 * way to reach it.
	 */
	private static final VodUtil INSTANCE = new VodUtil();
	private static final String PREFENCES_NAME = "com.cyvolio.downloadprovide.vod";
	/**
	 * Key under which saveDefaultDefinition stores the int definition type, in the preferences
	 * file named by PREFENCES_NAME.
	 */
	private static final String PRE_KEY_DEFINITION = "vod_play_history";
	/**
	 * Mutable public statics that start as false and 0; this class never changes them.
	 */
	public static boolean isVodServerInited = false;
	public static final String mVodServer = "127.0.0.1";
	public static int mVodServerPort = 0;
	public static final String CLIENTID_FREEUSER = "8.0";  // 免费用户标记
	public static final String CLIENTID_VIPUSER = "14.0";  // VIP用户标记
	public static final String RSAKEY_E_FREEUSER =         // 免费用户RSA KEY 公钥指数
			"010001";
	public static final String RSAKEY_N_FREEUSER =         // 免费用户RSA KEY 公钥系数
			"AA750387FE78E8893F903C7FB8A13E234E02BC96388F4506"
					+ "349917F09F3CA15A2EBBAA2FDA8C2BB761ACDC69F46FC581"
					+ "21C0E38A47BFEA7D79080111B4E9C83333C6D67CDB306807"
					+ "E01F6DEEAC785DFDDFF7BC9DB855B4CD839FEC77073E743A"
					+ "3875C13BA81280B5984B1FDAA1A1CBF88322E2456D64A2E1"
					+ "5E8F66834E5BC797";
	public static final String RSAKEY_E_VIPUSER =         // VIP用户RSA KEY 公钥指数
			"010001";
	// VIP用户RSA KEY 公钥系数
	public static final String RSAKEY_N_VIPUSER = 
												 "D24AE5F0C67DEE96334582A3872188C2"	
												+"4D8069D0185D6881250979D069222442"
												+"E1B2286ADBF5B21BA2B34216DE3B211D"
												+"D0E7D8F8EC5C8230C58D2C82A33B5B9C"
												+"D79216BD681E244CAC4A32EFDBD55457"
												+"FC8D20768826B281390A474F7A27436D"
												+"2E8FFA258267FF5812D750658A3953C0"
												+"80E8DAC5526A30C1FFA59946BF3D9A1D";
	
	/**
	 * The SIZE_TYPE codes are consecutive ints from 0 to 3, and the VOD_TYPE codes are 0 and 1.
	 */
	public static final int SIZE_TYPE_320 = 0;
	public static final int SIZE_TYPE_480 = 1;
	public static final int SIZE_TYPE_720 = 2;
	public static final int SIZE_TYPE_1080 = 3;
	public static final int VOD_TYPE_FLV = 0;
	public static final int VOD_TYPE_MP4 = 1;

	public static final int VOD_STATE_SUCESS = 0;
	public static final int VOD_STATE_WAIT_CODE = 3;

	public static final int VOD_RESULT_SUCESS = 0;
	public static final int VOD_RESULT_ACCOUT_LOCKED = 2;

	private VodUtil(){

	}

	public static VodUtil getInstance(){
		return INSTANCE;
	}

	private void startVodPlayView(Context context, VodPlayerParams param) {
		// This instanceof test is false only for a null context, so a null context starts nothing
		// and throws nothing.
		if (context instanceof Context) {
			Intent intent = new Intent();
			intent.setClass(context, VodPlayerActivity.class);
			intent.putExtra(VodPlayerActivity.INTENT_KEY_VOD_PLAYER_PARAMS, param);
			// NEW_TASK is needed because the context may be an application or service context, and
			// Android rejects startActivity from a non-Activity context without it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
	
	// 点播资源为本地类型
	public static boolean isLocalSourceType(VodProtocolManager.VodSourceType type) {
		// True only for the two local source types; any other type, or null, gives false.
		return type == VodProtocolManager.VodSourceType.local_appinner
				|| type == VodProtocolManager.VodSourceType.local_system;
	}

	/* 启动本地文件播放
	 * */
	public void startVodPlayFromLocal(Context context, String filePath) {
		VodPlayerParams param = VodPlayerParamFactory.getParamFromLocalPath(
				filePath, false);
		startVodPlayView(context, param);
	}

	/** 保存最新播放记录 */
	public void savePlayHistory(EpisodeInfo ep, VodProtocolManager.VodSourceType vodSourceType) {
		// A null episode is ignored without logging.
		if (ep != null) {
			XLLog.d(TAG , "func savePlayHistory : url = "+ep.mUrl
					+" , pos = "+ep.mCurPlayPos
					+" , tag = "+ep.mTag);
        	PlayRecordHelper.getInstance().insertPlayRecordToDB(ep, vodSourceType);
		}
	}

	/** 加载播放记录 */
	public int loadPlayHistory(EpisodeInfo ep) {
		// Defaults to 0 when PlayRecordHelper has no record, so an unseen episode starts at the
		// beginning; a record with played_time 125 returns 125.
		int result = 0;
		PlayRecordHelper.PlayRecord record = PlayRecordHelper.getInstance()
				.getRecord(ep);
		if (record != null) {
			result = record.played_time;
		}
		XLLog.d(TAG , "func loadPlayHistory : result = "+result+" , EpisodeInfo = "+ep
				+" , record = "+record);
		return result;
	}

	/**
	 * 保存用户默认的清晰度选择
	 * @param context
	 * @param definitionType
	 */
	public void saveDefaultDefinition(Context context , int definitionType){
		XLLog.d(TAG , "func saveDefaultDefinition : definitionType = "+definitionType);
		// commit writes synchronously on the calling thread; its boolean success result is not
		// checked.
		SharedPreferences pre = context.getSharedPreferences(PREFENCES_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		if(editor != null){
			editor.putInt(PRE_KEY_DEFINITION, definitionType);
			editor.commit();
		}
	}
	
	/**创建分段URL列表*/
	String createSlicedPlayUrl(EpisodeInfo ep){
		// Stays null when ep is null or when it has no sliced URLs; otherwise it takes the result
		// of PlayListUrl.makeUrl.
		String result = null;
		if(ep instanceof EpisodeInfo){
			if(ep.mSlicedUrlList != null && ep.mSlicedUrlList.size() > 0){		
				PlayListUrl playListUrl = new PlayListUrl();
				result = playListUrl.makeUrl();
			}
		}
		return result;
	}
}
