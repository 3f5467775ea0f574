/*
 * Talks to the device's /cgi-bin/SysInfo endpoint and keeps the parsed replies in one shared
 * SysInfo. Reads wrap a tag name in a getSysInfo request, post it through HttpUrlConnection with a
 * retry on 503, and hand the reply to PullWebParameterParser, which fills mSysInfo; the getters
 * only return parts of that object. Writes serialize a settings object with the same parser and
 * send it through SockethttpUrlConnection. Their success is judged by the Return found in mSysInfo
 * after the reply is parsed. Getter results therefore reflect whatever reads and writes this
 * instance has parsed so far, and abort() can cancel only a read.
 */
package com.dm.NetWork.airdevice.WebSetting;

import android.util.Log;

import com.dm.NetWork.airdevice.WebSetting.datastructures.AP;
import com.dm.NetWork.airdevice.WebSetting.datastructures.Client;
import com.dm.NetWork.airdevice.WebSetting.datastructures.DMS;
import com.dm.NetWork.airdevice.WebSetting.datastructures.FTP;
import com.dm.NetWork.airdevice.WebSetting.datastructures.Halt;
import com.dm.NetWork.airdevice.WebSetting.datastructures.JoinWired;
import com.dm.NetWork.airdevice.WebSetting.datastructures.Power;
import com.dm.NetWork.airdevice.WebSetting.datastructures.RemoteAP;
import com.dm.NetWork.airdevice.WebSetting.datastructures.Return;
import com.dm.NetWork.airdevice.WebSetting.datastructures.SAMBA;
import com.dm.NetWork.airdevice.WebSetting.datastructures.SSIDParameter;
import com.dm.NetWork.airdevice.WebSetting.datastructures.StorageSection;
import com.dm.NetWork.airdevice.WebSetting.datastructures.SyncSystem;
import com.dm.NetWork.airdevice.WebSetting.datastructures.SysInfo;
import com.dm.NetWork.airdevice.WebSetting.datastructures.ThreeG;
import com.dm.NetWork.airdevice.WebSetting.datastructures.Time;
import com.dm.NetWork.airdevice.WebSetting.datastructures.Upgrade;
import com.dm.NetWork.airdevice.WebSetting.datastructures.Version;
import com.dm.NetWork.airdevice.WebSetting.datastructures.Version2;
import com.dm.NetWork.airdevice.WebSetting.datastructures.WirelessStatus;
import com.dm.NetWork.airdevice.WebSetting.datastructures.WorkMode;
import com.dm.xunlei.remotedownload.XunLeiHandle;
import com.dm.xunlei.remotedownload.XunLeiInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

public class WebParameterManage {
	/**
	 * This is the shared result store: the parser writes into it and every getter reads from it.
	 */
	SysInfo 					mSysInfo;
	PullWebParameterParser 		mPullWebParameterParser ;
	private String              baseUrl;

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public WebParameterManage( String baseUrl ) {
		setBaseUrl(baseUrl);
		mSysInfo = new SysInfo();
		// The parser is given mSysInfo, so mSysInfo must exist first; parsing any reply updates
		// the object the getters expose.
		mPullWebParameterParser =  new PullWebParameterParser( mSysInfo );
	}
	
	/**
	 * Returns what earlier parses stored, not a fresh read; call getParameterFromWeb first to
	 * refresh it.
	 */
	public String getSSID(){
		return mSysInfo.getSSID();
	}
	
	public SSIDParameter getSSIDParameter(){
		return mSysInfo.getSSIDParameter();
	}
	public List<AP> getAPList(){
		return mSysInfo.getAPList();
	}
	
	public RemoteAP getRemoteAP(){
		return mSysInfo.getRemoteAP();
	}

	/**
	 * @category 获取工作模式配置数据
	 * @return 
	 */
	public WorkMode getWorkMode(){
		return mSysInfo.getWorkMode();
	}

	/**
	 * @category 获取有线连接状态
	 * @return 
	 */
	public JoinWired getJoinWired(){
		return mSysInfo.getJoinWired();
	}
	
	public WirelessStatus getWirelessStatus(){
		return mSysInfo.getWirelessStatus();
	}
	
	public List<StorageSection> getStorageSectionList(){
		return mSysInfo.getStorageSectionList();
	}
	
	public Power getPower(){
		return mSysInfo.getPower();
	}
	
	public Version getVersion(){
		return mSysInfo.getVersion();
	}
	
	public Version2 getVersion2(){
		return mSysInfo.getVersion2();
	}

	public Client getClient(){
		return mSysInfo.getClient();
	}

	public ThreeG get3G(){
		return mSysInfo.get3G();
	}
	
	public Return getReturn(){
		return mSysInfo.getReturn();
	}

	public FTP getFTP(){
		return mSysInfo.getFTP();
	}

	public DMS getDMS(){
		return mSysInfo.getDMS();
	}

	public SAMBA getSAMBA(){
		return mSysInfo.getSAMBA();
	}
	
	public XunLeiInfo getXunLeiInfo(){
		return mSysInfo.getXunLeiInfo();
	}
	
	/**
	 * The setParameterToWeb overloads are chosen by the argument's static type, and each delegates
	 * to a matching writer.
	 */
	public boolean setParameterToWeb(SSIDParameter mSSIDParameter){
		return setSSIDParameter(mSSIDParameter);
	}

	public boolean setSSIDParameter(SSIDParameter mSSIDParameter){
		boolean ret = false;
		String  xmlret;
		// Serialization and send failures are logged here and turn into false.
		try {
			xmlret = mPullWebParameterParser.serialize(mSSIDParameter);
			ret = sendSetSysInfo(xmlret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}

	public boolean setParameterToWeb(JoinWired mJoinWired){
		return setJoinWired(mJoinWired);
	}

	public boolean setJoinWired(JoinWired mJoinWired){
		boolean ret = false;
		String  xmlret;
		try {
			xmlret = mPullWebParameterParser.serialize(mJoinWired);
			ret = sendSetSysInfo(xmlret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}

	public boolean setParameterToWeb(RemoteAP mAP){
		return setJoinWireless(mAP);
	}
	
	public boolean setJoinWireless(RemoteAP mAP){
		boolean ret = false;
		String  xmlret;
		try {
			xmlret = mPullWebParameterParser.serialize(mAP);
			ret = sendSetSysInfo(xmlret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * The Upgrade argument is not read; the request is built from the tag name alone.
	 */
	public boolean setParameterToWeb(Upgrade mUpgrade){
		return setUpgrade();
	}

	public boolean setParameterToWeb(SyncSystem mSyncSystem){
		boolean ret = false;
		String  xmlret;
		try {
			xmlret = mPullWebParameterParser.serialize(mSyncSystem);
			ret = sendSetSysInfo(xmlret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	public boolean setUpgrade(){
		boolean ret = false;
		String  xmlret;
		try {
			xmlret = mPullWebParameterParser.serialize("Upgrade");
			ret = sendSetSysInfo(xmlret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	public boolean setParameterToWeb(FTP mFTP){
		return setFTP(mFTP);
	}

	public boolean setFTP(FTP mFTP){
		boolean ret = false;
		String  xmlret;
		try {
			xmlret = mPullWebParameterParser.serialize(mFTP);
			ret = sendSetSysInfo(xmlret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	public boolean setParameterToWeb(SAMBA mSAMBA){
		return setSAMBA(mSAMBA);
	}

	public boolean setSAMBA(SAMBA mSAMBA){
		boolean ret = false;
		String  xmlret;
		try {
			xmlret = mPullWebParameterParser.serialize(mSAMBA);
			ret = sendSetSysInfo(xmlret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	public boolean setParameterToWeb(DMS mDMS){
		return setDMS(mDMS);
	}

	public boolean setDMS(DMS mDMS){
		boolean ret = false;
		String  xmlret;
		try {
			xmlret = mPullWebParameterParser.serialize(mDMS);
			ret = sendSetSysInfo(xmlret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	public boolean setParameterToWeb(Time mTime){
		return setTime(mTime);
	}

	public boolean setTime(Time mTime){
		boolean ret = false;
		String  xmlret;
		try {
			xmlret = mPullWebParameterParser.serialize(mTime);
			ret = sendSetSysInfo(xmlret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	public boolean setParameterToWeb(Halt mHalt){
		return setHalt(mHalt);
	}

	public boolean setHalt(Halt mHalt){
		boolean ret = false;
		String  xmlret;
		try {
			xmlret = mPullWebParameterParser.serialize(mHalt);
			ret = sendSetSysInfo(xmlret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	public boolean setParameterToWeb(ThreeG m3G){
		return set3G(m3G);
	}
	
	public boolean set3G(ThreeG m3G){
		boolean ret = false;
		String  xmlret;
		try {
			xmlret = mPullWebParameterParser.serialize(m3G);
			ret = sendSetSysInfo(xmlret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}

	public boolean setParameterToWeb(Client mClient){
		// Only enable is sent, on a fresh Client, so the argument's other fields are ignored. A
		// null enable throws NullPointerException here, outside any catch.
		boolean ret;
		// toggles the client state: OFF turns it on, anything else turns it off
		if(mClient.enable.equals("OFF")){
			ret =  setClientOpen();
		}else{
			ret = setClientClose();
		}
		return ret;
		
	}
	
	public boolean setClientClose(){
		boolean ret = false;
		
		try {
			Client mClient = new Client();
			mClient.enable = "OFF";
			String xmlret = mPullWebParameterParser.serialize(mClient);
			ret = sendSetSysInfo(xmlret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}

	public boolean setClientOpen(){
		boolean ret = false;
		
		try {
			Client mClient = new Client();
			mClient.enable = "ON";
			String xmlret = mPullWebParameterParser.serialize(mClient);
			ret = sendSetSysInfo(xmlret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}

	/**
	 * Serializes the whole array into one request; SetWebSettingTask uses this to send several
	 * settings at once.
	 */
	public boolean setParameterToWeb(Object[] mObjectArray){
		boolean ret = false;
		String  xmlret;
		try {
			xmlret = mPullWebParameterParser.serialize(mObjectArray);
			ret = sendSetSysInfo(xmlret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	public boolean sendSetSysInfo(String xmlVal){
		boolean ret = false;
		String uriAPI = getBaseUrl()+"/cgi-bin/SysInfo";
		String strResult ;
		Log.i("setParameterTOWeb", "1:"+System.currentTimeMillis());
		Log.i("setParameterTOWeb", "xmlVal = "+xmlVal);
		// Writes use the raw-socket client, so they take its fixed 10-second timeout and cannot be
		// cancelled by abort().
		strResult = SockethttpUrlConnection.post(uriAPI, xmlVal);
		Log.i("setParameterTOWeb", "2:"+System.currentTimeMillis());
		Log.d("netdebug", "client. hahaha！");
		Log.i("setParameterTOWeb", "strResult"+strResult);
		// A null reply makes String2InputStream throw NullPointerException; the set methods catch
		// it and return false.
		xmlParser(String2InputStream( strResult ));
		if(mSysInfo.getReturn()!=null){
			// Success requires the status of the Return now in mSysInfo to equal "true" exactly;
			// any other text is logged along with the Return's text and gives false.
			if(mSysInfo.getReturn().status.equals("true")){
				ret = true;
			}else{
				Log.e("setParameterTOWeb", 
						"mSysInfo.getReturn().text = "
						+mSysInfo.getReturn().text);
			}
		}
		
		return ret;
	}
	
	private boolean xmlParser( InputStream mXMLis ){
		boolean ret = false;
		try {
			// Parse exceptions are logged and reported as false rather than thrown.
			ret = mPullWebParameterParser.parse( mXMLis );
		} catch (Exception e) {
			e.printStackTrace();
 		}
		return ret;
	}
	
	public boolean  getXunleiParameterFromWeb(String mParameter){
		boolean ret = false;
		
		// Asks XunLeiHandle at most twice with no pause, keeping the first non-null result in
		// mSysInfo.
		for(int count = 0 ; count <2 ; count ++){
			XunLeiInfo mXunLeiInfo = XunLeiHandle.getXunLeiSysInfo();
			if(mXunLeiInfo!=null){
				mSysInfo.mXunLeiInfo = mXunLeiInfo;
				ret = true;
				break;
			}else{
				Log.d( "netdebug", "getXunleiParameterFromWeb  null:"+count );
			}
		}
		
		return ret;
	}
	
	/**
	 * Holds the connection of the read in progress so abort() can reach it; each read path sets it
	 * back to null before returning.
	 */
	private  HttpUrlConnection mHttpUrlConnection;
	
	public boolean  getParameterFromWeb(String mParameter){
		return getParameterFromWeb(mParameter, 5);
	}
	
	public boolean  getParameterFromWeb(String mParameter,int timeout){
		boolean ret = false;
		String uriAPI = getBaseUrl()+"/cgi-bin/SysInfo"; 
		// For "Version" this builds <getSysInfo><Version></Version></getSysInfo>.
		String xmlVal = "<getSysInfo>" + "<" + mParameter + ">"+"</" + mParameter + ">"+"</getSysInfo>";
		mHttpUrlConnection = new HttpUrlConnection();
		String strResult ;
		Log.i("getParameterFromWeb", "1:"+System.currentTimeMillis());
		Log.i("getParameterFromWeb", "xmlVal = "+xmlVal);
		strResult = mHttpUrlConnection.post(uriAPI, xmlVal,timeout);
		Log.i("getParameterFromWeb", "2:"+System.currentTimeMillis());
		// A null or "timeout" result ends the read with false, and nothing is parsed.
		if(strResult == null||strResult.equals("timeout")){
			mHttpUrlConnection = null;
			return false;
		}else if(strResult.equals("503")){
			// server busy: retry a few times
			int countOut = 5;
			// Makes up to five retries, each after a 500 ms pause and with the default 5-second
			// timeout rather than the caller's. If all five answer 503, the loop ends with
			// strResult still "503", which is then parsed.
			for(int i =0 ; i < countOut;i++){
				try {
					// An interrupt is only logged, and the retries go on.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				strResult = mHttpUrlConnection.post(uriAPI, xmlVal);
				if(strResult == null||strResult.equals("timeout")){
					mHttpUrlConnection = null;
					return false;
				}else if(strResult.equals("503")){
					continue;
				}else{
					break;
				}
			}
		}
		Log.i("getParameterFromWeb", "strResult:"+strResult);
		ret = xmlParser(String2InputStream( strResult ));
		
		Log.i("getParameterFromWeb", "3:"+System.currentTimeMillis());
		Log.i("getParameterFromWeb", "ret:"+ret);
		mHttpUrlConnection = null;
		
		// Returns true once any reply other than null or "timeout" has arrived; the parse result
		// ret is only logged.
		return true;
	}
	
	/**
	 * Encodes with the platform default charset; a null str throws NullPointerException.
	 */
	InputStream  String2InputStream(String str){
	    return new ByteArrayInputStream(str.getBytes());
	}
	
	public boolean isEnableCGI() {
    	// True whenever a Version read gets a usable reply, as getParameterFromWeb decides.
    	return getParameterFromWeb( "Version" ); 
    }
	
	public void abort(){
		// Cancels only an HTTP read in progress; with none running, the field is null and nothing
		// happens.
		if(mHttpUrlConnection!=null){
			mHttpUrlConnection.abort();
		}
	}
}
