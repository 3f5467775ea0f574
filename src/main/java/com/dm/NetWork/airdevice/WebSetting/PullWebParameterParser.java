/*
 * Reads a device's XML system-information reply into a SysInfo object supplied by the caller, and
 * builds XML request strings that change device settings. parse walks the pull-parser events.
 * ParserStartTag matches each start tag by exact name, creates a fresh data object on mSysInfo and
 * copies the matching attributes into it through a save method. ParserEndTag appends the list
 * items (AP, Section, DDNS_ISP) that were built between their start and end tags. The three temp_
 * fields carry those items from start tag to end tag, so a list's container tag must open before
 * its items. Each public serialize overload wraps one or more elements in a setSysInfo root and
 * returns the document text; a matching private setTag overload writes each element.
 */
package com.dm.NetWork.airdevice.WebSetting;

import android.util.Log;
import android.util.Xml;

import com.dm.NetWork.airdevice.WebSetting.datastructures.AP;
import com.dm.NetWork.airdevice.WebSetting.datastructures.Client;
import com.dm.NetWork.airdevice.WebSetting.datastructures.DDNS_ISP;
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
import com.dm.NetWork.airdevice.WebSetting.datastructures.WebDAV;
import com.dm.NetWork.airdevice.WebSetting.datastructures.WorkMode;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class PullWebParameterParser{
	
	/**
	 * The caller creates and owns this target of every parse. Parsing only replaces the
	 * sub-objects whose tags appear in the stream. Sections missing from a later reply therefore
	 * keep the objects left by an earlier parse.
	 */
	SysInfo mSysInfo;
	/**
	 * Holds the AP being filled between its start tag and its end tag. ParserEndTag adds this same
	 * reference to mAPList. After parsing it still points at the last AP seen.
	 */
	AP temp_ap = null;
	/**
	 * Holds the Section being filled between its start tag and its end tag, in the same way
	 * temp_ap does for APs.
	 */
	StorageSection temp_StorageSection = null;
	/**
	 * Holds the DDNS_ISP being filled between its start tag and its end tag, in the same way
	 * temp_ap does for APs.
	 */
	DDNS_ISP temp_DDNS_ISP = null;
	
	/**
	 * Only the reference is stored. Results of parse are therefore read from the caller's own
	 * SysInfo object, and the same parser can fill it again with a later call.
	 */
	public PullWebParameterParser(SysInfo mSysInfo){
    	
		this.mSysInfo = mSysInfo;
    }
	
	/**
	 * Makes a single pass over the stream. Only START_TAG and END_TAG events are acted on; text,
	 * comments and the document start are skipped. Malformed XML and read errors come out as
	 * exceptions from setInput or next, so whenever the method returns, it returns true. If an
	 * exception is thrown, mSysInfo may be left partly filled. The stream is not closed here.
	 */
	public boolean parse(InputStream is)throws Exception{
		
		int eventCode;
		XmlPullParser parser = Xml.newPullParser();
		// The input encoding is passed explicitly, so the parser decodes the bytes as UTF-8.
		parser.setInput(is, "UTF-8");
		// getEventType starts at START_DOCUMENT, which the switch ignores. Each next call moves
		// one event forward until END_DOCUMENT ends the loop.
		for(eventCode = parser.getEventType(); eventCode != XmlPullParser.END_DOCUMENT; eventCode = parser.next()){
		    
			switch (eventCode) {
			
				case XmlPullParser.START_TAG:
					ParserStartTag(parser);
					break;

				case XmlPullParser.END_TAG:
					ParserEndTag(parser);
					break;
			}
		}
		
		return true;
	}

	/**
	 * Dispatches on the element name using exact, case-sensitive matches; tags with unknown names
	 * are ignored along with their attributes. Single-valued sections such as SSID, RemoteAP and
	 * WorkMode get a new object each time their tag appears, replacing any earlier one, and their
	 * save method then fills it. Container tags (APList, Storage, DDNS) only create an empty list,
	 * and the item tags inside them fill a temp_ field for ParserEndTag to append. The return
	 * value is always true and parse does not use it.
	 */
	private boolean ParserStartTag(XmlPullParser parser){
		
		if(parser.getName().equals("SSID")){
			
			mSysInfo.mSSIDParameter = new SSIDParameter();
			Log.i("PullWebParameterParser", "getAttributeCount = " + parser.getAttributeCount());
			saveSSID(parser);
		}else if(parser.getName().equals("APList")){
			
			// The list is replaced rather than cleared. A second APList tag in the same stream
			// therefore drops the APs collected so far.
			mSysInfo.mAPList = new ArrayList<AP>();
		}else if(parser.getName().equals("AP")){
			
			// Each AP element gets its own object, so list entries are distinct. Attributes are
			// copied at the start tag, and the object joins the list at the end tag.
			temp_ap = new AP();
			saveAP(temp_ap, parser);
		}else if(parser.getName().equals("RemoteAP")){
			
			mSysInfo.mRemoteAP = new RemoteAP();
			saveRemoteAP(parser);
		}else if(parser.getName().equals("WorkMode")){
			
			mSysInfo.mWorkMode = new WorkMode();
			saveWorkMode(parser);
		}else if(parser.getName().equals("JoinWired")){
			
			mSysInfo.mJoinWired = new JoinWired();
			saveJoinWired(parser);
		}else if(parser.getName().equals("PPPOE")){
			
			// PPPOE, DHCP and StaticIP all write into mSysInfo.mJoinWired, so a JoinWired start
			// tag must come earlier in the stream, or a JoinWired must be left from a previous
			// parse. If the field is null, the save method throws NullPointerException.
			saveJoinWiredPPPOE(parser);
		}else if(parser.getName().equals("DHCP")){
			
			saveJoinWiredDHCP(parser);
		}else if(parser.getName().equals("StaticIP")){
			
			saveJoinWiredStaticIP(parser);
		}else if(parser.getName().equals("G3")){
			
			// The XML element is named G3, and its data is stored in a ThreeG object.
			mSysInfo.m3G = new ThreeG();
			save3G(parser);
		}else if(parser.getName().equals("Power")){
			
			mSysInfo.mPower = new Power();
			savePower(parser);
		}else if(parser.getName().equals("Storage")){
			
			// The new list receives one entry for each Section element that follows.
			mSysInfo.mStorageSectionList = new ArrayList<StorageSection>();
		}else if(parser.getName().equals("Section")){
			
			temp_StorageSection = new StorageSection();
			saveStorageSection(temp_StorageSection, parser);
		}else if(parser.getName().equals("FTP")){
			
			mSysInfo.mFTP = new FTP();
			saveFTP(parser);
		}else if(parser.getName().equals("SAMBA")){
			
			mSysInfo.mSAMBA = new SAMBA();
			saveSAMBA(parser);
		}else if(parser.getName().equals("DMS")){
			
			mSysInfo.mDMS = new DMS();
			saveDMS(parser);
		}else if(parser.getName().equals("DDNS")){
			
			// The new list receives one entry for each DDNS_ISP element that follows.
			mSysInfo.mDDNS = new ArrayList<DDNS_ISP>();
		}else if(parser.getName().equals("DDNS_ISP")){

			temp_DDNS_ISP = new DDNS_ISP();
			saveDDNS_ISP(temp_DDNS_ISP, parser);
		}else if(parser.getName().equals("WebDAV")){
			
			mSysInfo.mWebDAV = new WebDAV();
			saveWebDAV(parser);
		}else if(parser.getName().equals("Version")){
			
			// Names are matched whole, so a Version2 tag never reaches this branch; it gets its
			// own object below.
			mSysInfo.mVersion = new Version();
			saveVersion(parser);
		}else if(parser.getName().equals("Version2")){
			
			mSysInfo.mVersion2 = new Version2();
			saveVersion2(parser);
		}else if(parser.getName().equals("Client")){
			
			mSysInfo.mClient = new Client();
			saveClient(parser);
		}
		else if(parser.getName().equals("Return")){
			
			mSysInfo.mReturn = new Return();
			saveReturn(parser);
		}
		
		return true;
	}
	
	/**
	 * Completes list items by appending the object built at the matching start tag once its end
	 * tag arrives. The container's start tag (APList, Storage or DDNS) must have created the list.
	 * Without it, add runs on whatever the list field already holds and throws
	 * NullPointerException if that is null. A self-closing element such as an empty AP still
	 * produces both a start and an end event, so it is added too.
	 */
	private boolean ParserEndTag(XmlPullParser parser){
		
		if(parser.getName().equals("AP")){
			
			mSysInfo.mAPList.add(temp_ap);
		}else if(parser.getName().equals("Section")){
			
			mSysInfo.mStorageSectionList.add(temp_StorageSection);
		}else if(parser.getName().equals("DDNS_ISP")){
			
			mSysInfo.mDDNS.add(temp_DDNS_ISP);
		}
		
		return true;
	}
	
	//SSID
	private boolean saveSSID(XmlPullParser parser){
		
		// Walks the attributes by index. Names not listed below are logged and skipped, and
		// attribute order in the XML does not matter.
		for(int i=0; i<parser.getAttributeCount(); i++){
			
			Log.i("PullWebParameterParser", "name = " + parser.getAttributeName(i));
			// When the attribute is password the log shows *** in its place. Every other value is
			// logged as received. The other save methods that read a password mask it the same
			// way.
			Log.i("PullWebParameterParser", "value = " + (parser.getAttributeName(i).equals("password") ? "***" : parser.getAttributeValue(i)));
			
			// Values are stored as raw strings with no conversion. An attribute missing from the
			// tag leaves its field at whatever a new SSIDParameter starts with.
			if(parser.getAttributeName(i).equals("name")){
				
				mSysInfo.mSSIDParameter.name = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("encrypt")){
				
				mSysInfo.mSSIDParameter.encrypt = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("channel")){
				
				mSysInfo.mSSIDParameter.channel = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("password")){
				
				mSysInfo.mSSIDParameter.password = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("mac")){
				
				mSysInfo.mSSIDParameter.mac = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("encrypt_len")){
				
				mSysInfo.mSSIDParameter.encrypt_len = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("format")){
				
				mSysInfo.mSSIDParameter.format = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("reserved")){
				
				mSysInfo.mSSIDParameter.reserved = parser.getAttributeValue(i);
			}
		}
		
		return true;
	}
	
	//AP
	private boolean saveAP(AP temp_ap, XmlPullParser parser){
		
		// Fields go into the object passed in, which is the same one added to mAPList at the AP
		// end tag. No password attribute is read here, so every value is logged unmasked.
		for(int i=0; i<parser.getAttributeCount(); i++){
			
			Log.i("PullWebParameterParser", "name = " + parser.getAttributeName(i));
			Log.i("PullWebParameterParser", "value = " + parser.getAttributeValue(i));
			
			if(parser.getAttributeName(i).equals("name")){
				
				temp_ap.name = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("encrypt")){
				
				temp_ap.encrypt = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("channel")){
				
				temp_ap.channel = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("tkip_aes")){
				
				temp_ap.tkip_aes = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("rssi")){
				
				temp_ap.rssi = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("mac")){
				
				temp_ap.mac = parser.getAttributeValue(i);
			}
		}
		
		return true;
	}
	
	//RemoteAP
	private boolean saveRemoteAP(XmlPullParser parser){
		
		for(int i=0; i<parser.getAttributeCount(); i++){
			
			Log.i("PullWebParameterParser", "name = " + parser.getAttributeName(i));
			Log.i("PullWebParameterParser", "value = " + (parser.getAttributeName(i).equals("password") ? "***" : parser.getAttributeValue(i)));
			
			// The XML attribute name is stored in the ssid field. setTag(RemoteAP) writes that
			// field back out under the name name as well.
			if(parser.getAttributeName(i).equals("name")){
				
				mSysInfo.mRemoteAP.ssid = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("encrypt")){
				
				mSysInfo.mRemoteAP.encrypt = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("channel")){
				
				mSysInfo.mRemoteAP.channel = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("password")){
				
				mSysInfo.mRemoteAP.password = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("status")){
				
				mSysInfo.mRemoteAP.status = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("reserved")){
				
				mSysInfo.mRemoteAP.reserved = parser.getAttributeValue(i);
			}
		}
		
		return true;
	}
	
	//WorkMode
	private boolean saveWorkMode(XmlPullParser parser){
		
		for(int i=0; i<parser.getAttributeCount(); i++){
			
			Log.i("PullWebParameterParser", "name = " + parser.getAttributeName(i));
			Log.i("PullWebParameterParser", "value = " + parser.getAttributeValue(i));
			
			// The attribute is called value in the XML and is stored as workMode.
			if(parser.getAttributeName(i).equals("value")){
				
				mSysInfo.mWorkMode.workMode = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("reserved")){
				
				mSysInfo.mWorkMode.reserved = parser.getAttributeValue(i);
			}
		}
		
		return true;
	}
	
	//JoinWired
	private boolean saveJoinWired(XmlPullParser parser){
		
		for(int i=0; i<parser.getAttributeCount(); i++){
			
			Log.i("PullWebParameterParser", "saveJoinWired name = " + parser.getAttributeName(i));
			Log.i("PullWebParameterParser", "saveJoinWired value = " + parser.getAttributeValue(i));
			
			// Only enable and flag sit on the JoinWired element itself. The connection type comes
			// from its child element, which the three methods below handle.
			if(parser.getAttributeName(i).equals("enable")){
				
				mSysInfo.mJoinWired.JoinWired_enable = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("flag")){
				
				mSysInfo.mJoinWired.JoinWired_flag = parser.getAttributeValue(i);
			}
		}
		
		return true;
	}
	
	private boolean saveJoinWiredPPPOE(XmlPullParser parser){
		
		// WiredMode records which child element was seen. setTag(JoinWired) branches on the same
		// three literal strings, so both sides must keep them identical. If several children
		// appear, the last one sets the mode.
		mSysInfo.mJoinWired.WiredMode = "PPPOE";
		
		for(int i=0; i<parser.getAttributeCount(); i++){
			
			Log.i("PullWebParameterParser", "name = " + parser.getAttributeName(i));
			Log.i("PullWebParameterParser", "value = " + (parser.getAttributeName(i).equals("password") ? "***" : parser.getAttributeValue(i)));
			
			if(parser.getAttributeName(i).equals("user")){
				
				mSysInfo.mJoinWired.user = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("password")){
				
				mSysInfo.mJoinWired.password = parser.getAttributeValue(i);
			}
		}
		
		return true;
	}
	
	private boolean saveJoinWiredDHCP(XmlPullParser parser){
		
		// DHCP carries no attributes, so only the mode is recorded. Values such as user or ip set
		// by an earlier child of the same JoinWired stay in the object.
		mSysInfo.mJoinWired.WiredMode = "DHCP";
		
		return true;
	}
	
	private boolean saveJoinWiredStaticIP(XmlPullParser parser){
		
		mSysInfo.mJoinWired.WiredMode = "StaticIP";
		
		for(int i=0; i<parser.getAttributeCount(); i++){
			
			Log.i("PullWebParameterParser", "name = " + parser.getAttributeName(i));
			Log.i("PullWebParameterParser", "value = " + parser.getAttributeValue(i));
			
			if(parser.getAttributeName(i).equals("ip")){
				
				mSysInfo.mJoinWired.ip = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("mask")){
				
				mSysInfo.mJoinWired.mask = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("gateway")){
				
				mSysInfo.mJoinWired.gateway = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("dns1")){
				
				mSysInfo.mJoinWired.dns1 = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("dns2")){
				
				mSysInfo.mJoinWired.dns2 = parser.getAttributeValue(i);
			}
		}
		
		return true;
	}
	
	//3G
	private boolean save3G(XmlPullParser parser){
		
		// Reads eight attributes into the ThreeG object created just before. Values stay strings;
		// dialnumber and apn, for example, are not checked.
		for(int i=0; i<parser.getAttributeCount(); i++){
			
			Log.i("PullWebParameterParser", "name = " + parser.getAttributeName(i));
			Log.i("PullWebParameterParser", "value = " + (parser.getAttributeName(i).equals("password") ? "***" : parser.getAttributeValue(i)));
			
			if(parser.getAttributeName(i).equals("enable")){
				
				mSysInfo.m3G.enable = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("status")){
				
				mSysInfo.m3G.status = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("dialnumber")){
				
				mSysInfo.m3G.dialnumber = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("apnmode")){
				
				mSysInfo.m3G.apnmode = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("apn")){
				
				mSysInfo.m3G.apn = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("username")){
				
				mSysInfo.m3G.username = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("password")){
				
				mSysInfo.m3G.password = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("operator")){
				
				mSysInfo.m3G.operator = parser.getAttributeValue(i);
			}
		}
		
		return true;
	}
	
	//Power
	private boolean savePower(XmlPullParser parser){
		
		for(int i=0; i<parser.getAttributeCount(); i++){
			
			Log.i("PullWebParameterParser", "name = " + parser.getAttributeName(i));
			Log.i("PullWebParameterParser", "value = " + parser.getAttributeValue(i));
			
			// percent is kept as the raw string. Unlike the byte counts in saveStorageSection, it
			// is not converted to a number here.
			if(parser.getAttributeName(i).equals("percent")){
				
				mSysInfo.mPower.percent = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("status")){
				
				mSysInfo.mPower.status = parser.getAttributeValue(i);
			}
		}
		
		return true;
	}
	
	//Section
	private boolean saveStorageSection(StorageSection temp_StorageSection,XmlPullParser parser){
		
		// Fills the Section object passed in. total, used, free, volume and fstype are kept as
		// text, while the three _byte attributes are converted to long fields.
		for(int i=0; i<parser.getAttributeCount(); i++){
			
			Log.i("PullWebParameterParser", "name = " + parser.getAttributeName(i));
			Log.i("PullWebParameterParser", "value = " + parser.getAttributeValue(i));
			
			if(parser.getAttributeName(i).equals("total")){
				
				temp_StorageSection.total = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("used")){
				
				temp_StorageSection.used = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("free")){
				
				temp_StorageSection.free = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("volume")){
				
				temp_StorageSection.volume = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("fstype")){
				
				temp_StorageSection.fstype = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("total_byte")){
				
				// A value that is not a plain decimal long, such as "12.5", "" or one beyond
				// Long.MAX_VALUE, is only printed as a stack trace. The field then keeps its
				// earlier value and parsing goes on.
				// Long is used because byte counts can pass the int limit. For example, a 4 GB
				// volume is 4294967296 bytes.
				try {
					
					temp_StorageSection.total_byte = Long.parseLong(parser.getAttributeValue(i));
				} catch (Exception e) {
					
					e.printStackTrace();
				}
			}else if(parser.getAttributeName(i).equals("used_byte")){
				
				// Each byte field has its own try block. A bad used_byte therefore neither stops
				// free_byte nor ends the attribute loop.
				try {
					
					temp_StorageSection.used_byte = Long.parseLong(parser.getAttributeValue(i));
				} catch (Exception e) {
					
					e.printStackTrace();
				}
			}else if(parser.getAttributeName(i).equals("free_byte")){
				
				try {
					
					temp_StorageSection.free_byte = Long.parseLong(parser.getAttributeValue(i));
				} catch (Exception e) {
					
					e.printStackTrace();
				}
			}
		}
		
		return true;
	}
	
	//FTP
	private boolean saveFTP(XmlPullParser parser){
		
		for(int i=0; i<parser.getAttributeCount(); i++){
			
			Log.i("PullWebParameterParser", "name = " + parser.getAttributeName(i));
			Log.i("PullWebParameterParser", "value = " + (parser.getAttributeName(i).equals("password") ? "***" : parser.getAttributeValue(i)));
			
			if(parser.getAttributeName(i).equals("user")){
				
				mSysInfo.mFTP.user = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("password")){
				
				mSysInfo.mFTP.password = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("port")){
				
				mSysInfo.mFTP.port = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("path")){
				
				mSysInfo.mFTP.path = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("status")){
				
				mSysInfo.mFTP.status = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("anonymous_en")){
				
				mSysInfo.mFTP.anonymous_en = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("enable")){
				
				mSysInfo.mFTP.enable = parser.getAttributeValue(i);
			}
		}
		
		return true;
	}
	
	//SAMBA
	private boolean saveSAMBA(XmlPullParser parser){
		
		for(int i=0; i<parser.getAttributeCount(); i++){
			
			Log.i("PullWebParameterParser", "name = " + parser.getAttributeName(i));
			Log.i("PullWebParameterParser", "value = " + (parser.getAttributeName(i).equals("password") ? "***" : parser.getAttributeValue(i)));
			
			if(parser.getAttributeName(i).equals("user")){
				
				mSysInfo.mSAMBA.user = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("password")){
				
				mSysInfo.mSAMBA.password = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("port")){
				
				mSysInfo.mSAMBA.port = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("path")){
				
				mSysInfo.mSAMBA.path = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("anonymous_en")){
				
				mSysInfo.mSAMBA.anonymous_en = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("status")){
				
				mSysInfo.mSAMBA.status = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("enable")){
				
				mSysInfo.mSAMBA.enable = parser.getAttributeValue(i);
			}
		}
		
		return true;
	}
	
	//DMS
	private boolean saveDMS(XmlPullParser parser){
		
		for(int i=0; i<parser.getAttributeCount(); i++){
			
			Log.i("PullWebParameterParser", "name = " + parser.getAttributeName(i));
			Log.i("PullWebParameterParser", "value = " + parser.getAttributeValue(i));
			
			if(parser.getAttributeName(i).equals("name")){
				
				mSysInfo.mDMS.name = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("path")){
				
				mSysInfo.mDMS.path = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("status")){
				
				mSysInfo.mDMS.status = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("enable")){
				
				mSysInfo.mDMS.enable = parser.getAttributeValue(i);
			}
		}
		
		return true;
	}
	
	//DDNS_ISP
	private boolean saveDDNS_ISP(DDNS_ISP temp_DDNS_ISP, XmlPullParser parser){
		
		// Fills the object passed in, which ParserEndTag appends to mDDNS at the DDNS_ISP end tag.
		// The password value is masked in the log.
		for(int i=0; i<parser.getAttributeCount(); i++){
			
			Log.i("PullWebParameterParser", "name = " + parser.getAttributeName(i));
			Log.i("PullWebParameterParser", "value = " + (parser.getAttributeName(i).equals("password") ? "***" : parser.getAttributeValue(i)));
			
			if(parser.getAttributeName(i).equals("name")){
				
				temp_DDNS_ISP.name = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("domain")){
				
				temp_DDNS_ISP.domain = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("user")){
				
				temp_DDNS_ISP.user = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("password")){
				
				temp_DDNS_ISP.password = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("status")){
				
				temp_DDNS_ISP.status = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("enable")){
				
				temp_DDNS_ISP.enable = parser.getAttributeValue(i);
			}
		}
		
		return true;
	}
	
	//WebDAV
	private boolean saveWebDAV(XmlPullParser parser){
		
		// Reads user, password, port, path and status. enable is not read here, so a WebDAV object
		// built by parse keeps whatever enable value the WebDAV class starts with.
		for(int i=0; i<parser.getAttributeCount(); i++){
			
			Log.i("PullWebParameterParser", "name = " + parser.getAttributeName(i));
			Log.i("PullWebParameterParser", "value = " + (parser.getAttributeName(i).equals("password") ? "***" : parser.getAttributeValue(i)));
			
			if(parser.getAttributeName(i).equals("user")){
				
				mSysInfo.mWebDAV.user = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("password")){
				
				mSysInfo.mWebDAV.password = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("port")){
				
				mSysInfo.mWebDAV.port = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("path")){
				
				mSysInfo.mWebDAV.path = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("status")){
				
				mSysInfo.mWebDAV.status = parser.getAttributeValue(i);
			}
		}
		
		return true;
	}
	
	//Client
	private boolean saveClient(XmlPullParser parser){
		
		// Reads only the enable attribute; any other Client attribute is logged and dropped.
		for(int i=0; i<parser.getAttributeCount(); i++){
			
			Log.i("PullWebParameterParser", "name = " + parser.getAttributeName(i));
			Log.i("PullWebParameterParser", "value = " + parser.getAttributeValue(i));
			
			if(parser.getAttributeName(i).equals("enable")){
				
				mSysInfo.mClient.enable = parser.getAttributeValue(i);
			}
		}
		
		return true;
	}
	
	//Version
	private boolean saveVersion(XmlPullParser parser){
		
		for(int i=0; i<parser.getAttributeCount(); i++){
			
			Log.i("PullWebParameterParser", "name = " + parser.getAttributeName(i));
			Log.i("PullWebParameterParser", "value = " + parser.getAttributeValue(i));
			
			if(parser.getAttributeName(i).equals("fw1")){
				
				mSysInfo.mVersion.fw1 = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("fw2")){
				
				mSysInfo.mVersion.fw2 = parser.getAttributeValue(i);
			}
		}
		
		return true;
	}
	
	//Version2
	private boolean saveVersion2(XmlPullParser parser){
		
		for(int i=0; i<parser.getAttributeCount(); i++){
			
			Log.i("PullWebParameterParser", "name = " + parser.getAttributeName(i));
			Log.i("PullWebParameterParser", "value = " + parser.getAttributeValue(i));
			
			// Same two attributes as saveVersion, stored in the separate Version2 object.
			if(parser.getAttributeName(i).equals("fw1")){
				
				mSysInfo.mVersion2.fw1 = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("fw2")){
				
				mSysInfo.mVersion2.fw2 = parser.getAttributeValue(i);
			}
		}
		
		return true;
	}
	
	//Return
	private boolean saveReturn(XmlPullParser parser){
		
		// Uses the same attribute walk as the other save methods and copies only status and delay
		// into the Return object created just before.
		for(int i=0; i<parser.getAttributeCount(); i++){
			
			Log.i("PullWebParameterParser", "name = " + parser.getAttributeName(i));
			Log.i("PullWebParameterParser", "value = " + parser.getAttributeValue(i));
			
			if(parser.getAttributeName(i).equals("status")){
				
				mSysInfo.mReturn.status = parser.getAttributeValue(i);
			}else if(parser.getAttributeName(i).equals("delay")){
				
				mSysInfo.mReturn.delay = parser.getAttributeValue(i);
			}
		}
		
		mSysInfo.mReturn.text = parser.getText();
		
		return true;
	}
	
	//SSID
	private void setTag(XmlSerializer serializer, SSIDParameter mSSIDParameter)throws Exception{
		
		// Writes name, encrypt and password from the object, a fixed tkip_aes of aes, and empty
		// encrypt_len and format values. channel, mac and reserved are not sent. Attributes attach
		// to the element most recently opened, so they must come after startTag and before endTag.
		serializer.startTag("", "SSID");
		serializer.attribute("", "name", mSSIDParameter.name);
		serializer.attribute("", "encrypt", mSSIDParameter.encrypt);
		serializer.attribute("", "tkip_aes", "aes");
		serializer.attribute("", "password", mSSIDParameter.password);
		serializer.attribute("", "encrypt_len", "");
		serializer.attribute("", "format", "");
		serializer.endTag("", "SSID");
	}
	
	/**
	 * Every serialize overload has this shape. Each call creates its own serializer and
	 * StringWriter, so calls share no state and may come in any order. The result is one
	 * setSysInfo root holding the element that setTag writes, here a single SSID element with its
	 * attributes.
	 */
	public String serialize(SSIDParameter mSSIDParameter)throws Exception{
		
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		// Writes the XML declaration, naming UTF-8 and standalone as yes. Because output goes to a
		// character Writer, the encoding name only appears in that declaration.
		serializer.startDocument("UTF-8",true);
		serializer.startTag("", "setSysInfo");
		setTag(serializer, mSSIDParameter);
		serializer.endTag("", "setSysInfo");
		// endDocument closes any tags still open and flushes the output. The StringWriter holds
		// the complete text only after this call.
		serializer.endDocument();
		
		return writer.toString();
	}
	
	//WorkMode
	private void setTag(XmlSerializer serializer, WorkMode mWorkMode)throws Exception{
		
		// Sends only workMode, under the attribute name value as in the parsed form; reserved is
		// not sent.
		serializer.startTag("", "WorkMode");
		serializer.attribute("", "value", mWorkMode.workMode);
		serializer.endTag("", "WorkMode");
	}
	
	public String serialize(WorkMode mWorkMode)throws Exception{
		
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8",true);
		serializer.startTag("", "setSysInfo");
		setTag(serializer, mWorkMode);
		serializer.endTag("", "setSysInfo");
		serializer.endDocument();
		
		return writer.toString();
	}
	
	//RemoteAP
	private void setTag(XmlSerializer serializer, RemoteAP mAP)throws Exception{
		
		// A remote AP is sent as an AP element nested inside JoinWireless, not as a RemoteAP
		// element, and ssid goes out under name. A null password is replaced by an empty string,
		// so the password attribute is always present. The other fields are passed exactly as they
		// are.
		serializer.startTag("", "JoinWireless");
		serializer.startTag("", "AP");
		serializer.attribute("", "name", mAP.ssid);
		if(mAP.password != null)
		serializer.attribute("", "password", mAP.password);
		else
		serializer.attribute("", "password", "");
		serializer.attribute("", "encrypt", mAP.encrypt);
		serializer.attribute("", "channel", mAP.channel);
		// tkip_aes and mac are written even though saveRemoteAP never sets them. They carry
		// whatever the caller placed in the RemoteAP.
		serializer.attribute("", "tkip_aes", mAP.tkip_aes);
		serializer.attribute("", "mac", mAP.mac);
		serializer.endTag("", "AP");
		serializer.endTag("", "JoinWireless");
	}
	
	public String serialize(RemoteAP mAP)throws Exception{
		
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8",true);
		serializer.startTag("", "setSysInfo");
		setTag(serializer, mAP);
		serializer.endTag("", "setSysInfo");
		serializer.endDocument();
		
		return writer.toString();
	}
	
	//JoinWired
	private void setTag(XmlSerializer serializer, JoinWired mJoinWired)throws Exception{
		
		// Writes one child element chosen by WiredMode, using the same three strings that the
		// saveJoinWired methods store. WiredMode must not be null because equals is called on it.
		// A value matching none of the three produces an empty JoinWired element. For example,
		// WiredMode "DHCP" yields a JoinWired element holding an empty DHCP element. enable and
		// flag are not written.
		serializer.startTag("", "JoinWired");
		
		if(mJoinWired.WiredMode.equals("PPPOE")){
			
			serializer.startTag("", "PPPOE");
			serializer.attribute("","user", mJoinWired.user);
			serializer.attribute("","password", mJoinWired.password);
			serializer.endTag("", "PPPOE");
		}else if(mJoinWired.WiredMode.equals("DHCP")){
			
			serializer.startTag("", "DHCP");
			serializer.endTag("", "DHCP");
		}else if(mJoinWired.WiredMode.equals("StaticIP")){
			
			serializer.startTag("", "StaticIP");
			serializer.attribute("","ip", mJoinWired.ip);
			serializer.attribute("","mask", mJoinWired.mask);
			serializer.attribute("","gateway", mJoinWired.gateway);
			serializer.attribute("","dns1", mJoinWired.dns1);
			serializer.attribute("","dns2", mJoinWired.dns2);
			serializer.endTag("", "StaticIP");
		}
		serializer.endTag("", "JoinWired");
	}
	
	public String serialize(JoinWired mJoinWired)throws Exception{
		
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8",true);
		serializer.startTag("", "setSysInfo");
		setTag(serializer, mJoinWired);
		serializer.endTag("", "setSysInfo");
		serializer.endDocument();
		
		return writer.toString();
	}
	
	//Integer
	private void setTag(XmlSerializer serializer, Integer mInteger)throws Exception{
		
		// The Integer value is never read. Any Integer, including null, produces the fixed
		// JoinWired element with an empty DHCP child. That is the same XML that
		// serialize(JoinWired) gives when WiredMode is DHCP.
		serializer.startTag("", "JoinWired");
		serializer.startTag("", "DHCP");
		serializer.endTag("", "DHCP");
		serializer.endTag("", "JoinWired");
	}
	
	public String serialize(Integer mInteger)throws Exception{
		
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8",true);
		serializer.startTag("", "setSysInfo");
		setTag(serializer, mInteger);
		serializer.endTag("", "setSysInfo");
		serializer.endDocument();
		
		return writer.toString();
	}
	
	//Upgrade
	private void setTag(XmlSerializer serializer, String mTitle)throws Exception{
		
		// Only the exact string Upgrade produces output, an empty Upgrade element. Any other
		// string writes nothing, leaving setSysInfo empty. A null string throws
		// NullPointerException from equals.
		if(mTitle.equals("Upgrade")){
			
			serializer.startTag("", "Upgrade");
			serializer.endTag("", "Upgrade");
		}
	}
	
	/**
	 * The Upgrade object's contents are not read; it always yields an empty Upgrade element. No
	 * public serialize takes an Upgrade, so this overload is reached only through
	 * serialize(Object[]).
	 */
	private void setTag(XmlSerializer serializer, Upgrade mUpgrade)throws Exception{
		
		serializer.startTag("", "Upgrade");
		serializer.endTag("", "Upgrade");
	}
	
	/**
	 * Wraps the SyncSystem element written by the setTag overload just below it in the same
	 * setSysInfo document.
	 */
	public String serialize(SyncSystem mSyncSystem)throws Exception{
		
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8",true);
		serializer.startTag("", "setSysInfo");
		setTag(serializer, mSyncSystem);
		serializer.endTag("", "setSysInfo");
		serializer.endDocument();
		
		return writer.toString();
	}
	
	//SyncSystem
	private void setTag(XmlSerializer serializer, SyncSystem mSyncSystem)throws Exception{
		
		// Sends only the cleancache attribute, taken as it stands from the SyncSystem object.
		serializer.startTag("", "SyncSystem");
		serializer.attribute("", "cleancache", mSyncSystem.cleancache);
		serializer.endTag("", "SyncSystem");
	}
	
	/**
	 * For example, serialize("Upgrade") returns a setSysInfo root holding one empty Upgrade
	 * element, while serialize("Halt") returns an empty root.
	 */
	public String serialize(String mTitle)throws Exception{
		
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8",true);
		serializer.startTag("", "setSysInfo");
		setTag(serializer, mTitle);
		serializer.endTag("", "setSysInfo");
		serializer.endDocument();
		
		return writer.toString();
	}
	
	//FTP
	private void setTag(XmlSerializer serializer, FTP mFTP)throws Exception{
		
		// Writes six attributes. status is left out even though saveFTP reads it, so a value read
		// back from the device is not sent again.
		serializer.startTag("", "FTP");
		serializer.attribute("", "user", mFTP.user);
		serializer.attribute("", "password", mFTP.password);
		serializer.attribute("", "port", mFTP.port);
		serializer.attribute("", "path", mFTP.path);
		serializer.attribute("", "anonymous_en", mFTP.anonymous_en);
		serializer.attribute("", "enable", mFTP.enable);
		serializer.endTag("", "FTP");
	}
	
	public String serialize(FTP mFTP)throws Exception{
		
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8",true);
		serializer.startTag("", "setSysInfo");
		setTag(serializer, mFTP);
		serializer.endTag("", "setSysInfo");
		serializer.endDocument();
		
		return writer.toString();
	}
	
	//SAMBA
	private void setTag(XmlSerializer serializer, SAMBA mSAMBA)throws Exception{
		
		// Writes the same six attributes as setTag(FTP). status, which saveSAMBA reads, is not
		// sent.
		serializer.startTag("", "SAMBA");
		serializer.attribute("", "user", mSAMBA.user);
		serializer.attribute("", "password", mSAMBA.password);
		serializer.attribute("", "port", mSAMBA.port);
		serializer.attribute("", "path", mSAMBA.path);
		serializer.attribute("", "anonymous_en", mSAMBA.anonymous_en);
		serializer.attribute("", "enable", mSAMBA.enable);
		serializer.endTag("", "SAMBA");
	}
	
	public String serialize(SAMBA mSAMBA)throws Exception{
		
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8",true);
		serializer.startTag("", "setSysInfo");
		setTag(serializer, mSAMBA);
		serializer.endTag("", "setSysInfo");
		serializer.endDocument();
		
		return writer.toString();
	}
	
	//DMS
	private void setTag(XmlSerializer serializer, DMS mDMS)throws Exception{
		
		// Sends name, path and enable. status, which saveDMS reads, is not sent.
		serializer.startTag("", "DMS");
		serializer.attribute("", "name", mDMS.name);
		serializer.attribute("", "path", mDMS.path);
		serializer.attribute("", "enable", mDMS.enable);
		serializer.endTag("", "DMS");
	}
	
	public String serialize(DMS mDMS)throws Exception{
		
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8",true);
		serializer.startTag("", "setSysInfo");
		setTag(serializer, mDMS);
		serializer.endTag("", "setSysInfo");
		serializer.endDocument();
		
		return writer.toString();
	}
	
	//DDNS_ISP
	private void setTag(XmlSerializer serializer, DDNS_ISP mDDNS_ISP)throws Exception{
		
		// Each call wraps its single DDNS_ISP in its own DDNS element. An Object[] holding two
		// DDNS_ISP objects therefore produces two DDNS elements rather than one holding both.
		// status and enable, which saveDDNS_ISP reads, are not written.
		serializer.startTag("", "DDNS");
		serializer.startTag("", "DDNS_ISP");
		serializer.attribute("", "name", mDDNS_ISP.name);
		serializer.attribute("", "domain", mDDNS_ISP.domain);
		serializer.attribute("", "user", mDDNS_ISP.user);
		serializer.attribute("", "password", mDDNS_ISP.password);
		serializer.endTag("", "DDNS_ISP");
		serializer.endTag("", "DDNS");
	}
	
	public String serialize(DDNS_ISP mDDNS_ISP)throws Exception{
		
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8",true);
		serializer.startTag("", "setSysInfo");
		setTag(serializer, mDDNS_ISP);
		serializer.endTag("", "setSysInfo");
		serializer.endDocument();
		
		return writer.toString();
	}
	
	//WebDAV
	private void setTag(XmlSerializer serializer, WebDAV mWebDAV)throws Exception{
		
		// enable is written here even though saveWebDAV never reads it. status, which saveWebDAV
		// does read, is omitted.
		serializer.startTag("", "WebDAV");
		serializer.attribute("", "user", mWebDAV.user);
		serializer.attribute("", "password", mWebDAV.password);
		serializer.attribute("", "port", mWebDAV.port);
		serializer.attribute("", "path", mWebDAV.path);
		serializer.attribute("", "enable", mWebDAV.enable);
		serializer.endTag("", "WebDAV");
	}
	
	public String serialize(WebDAV mWebDAV)throws Exception{
		
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8",true);
		serializer.startTag("", "setSysInfo");
		setTag(serializer, mWebDAV);
		serializer.endTag("", "setSysInfo");
		serializer.endDocument();
		
		return writer.toString();
	}
	
	//Time
	private void setTag(XmlSerializer serializer, Time mTime)throws Exception{
		
		// Time is only ever sent. parse has no Time branch, so a Time element in a reply is
		// ignored.
		serializer.startTag("", "Time");
		serializer.attribute("", "value", mTime.value);
		serializer.attribute("", "zone", mTime.zone);
		serializer.endTag("", "Time");
	}
	
	public String serialize(Time mTime)throws Exception{
		
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8",true);
		serializer.startTag("", "setSysInfo");
		setTag(serializer, mTime);
		serializer.endTag("", "setSysInfo");
		serializer.endDocument();
		
		return writer.toString();
	}
	
	//Halt
	private void setTag(XmlSerializer serializer, Halt mHalt)throws Exception{
		
		// Writes an empty Halt element; the Halt object itself is not read.
		serializer.startTag("", "Halt");
		serializer.endTag("", "Halt");
	}
	
	public String serialize(Halt mHalt)throws Exception{
		
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8",true);
		serializer.startTag("", "setSysInfo");
		setTag(serializer, mHalt);
		serializer.endTag("", "setSysInfo");
		serializer.endDocument();
		
		return writer.toString();
	}
	
	//Client
	private void setTag(XmlSerializer serializer, Client mClient)throws Exception{
		
		serializer.startTag("", "Client");
		serializer.attribute("", "enable", mClient.enable);
		serializer.endTag("", "Client");
	}
	
	public String serialize(Client mClient)throws Exception{
		
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8",true);
		serializer.startTag("", "setSysInfo");
		setTag(serializer, mClient);
		serializer.endTag("", "setSysInfo");
		serializer.endDocument();
		
		return writer.toString();
	}
	
	//3G
	private void setTag(XmlSerializer serializer, ThreeG m3G)throws Exception{
		
		// Written under the element name G3, matching the tag that parse reads. enable, status and
		// operator are not sent, only the APN and dial settings.
		serializer.startTag("", "G3");
		serializer.attribute("", "apnmode", m3G.apnmode);
		serializer.attribute("", "dialnumber", m3G.dialnumber);
		serializer.attribute("", "username", m3G.username);
		serializer.attribute("", "password", m3G.password);
		serializer.attribute("", "apn", m3G.apn);
		serializer.endTag("", "G3");
	}
	
	public String serialize(ThreeG m3G)throws Exception{
		
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8",true);
		serializer.startTag("", "setSysInfo");
		setTag(serializer, m3G);
		serializer.endTag("", "setSysInfo");
		serializer.endDocument();
		
		return writer.toString();
	}
	
	//Object[]
	public String serialize(Object[] mObjectArray)throws Exception{
		
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8",true);
		serializer.startTag("", "setSysInfo");
		setTag(serializer, mObjectArray);
		serializer.endTag("", "setSysInfo");
		serializer.endDocument();
		
		return writer.toString();
	}
	
	private void setTag(XmlSerializer serializer, Object[] mObjectArray)throws Exception{
		
		// Dispatches on the runtime type through instanceof, because overloads are chosen at
		// compile time and each element is only an Object here. Null elements match no test and
		// are skipped. Types with no branch, such as Power or Version, are skipped too. An empty
		// array yields an empty setSysInfo root.
		for(Object mObject:mObjectArray){
			
			if(mObject instanceof Client){
				
				setTag(serializer, (Client)mObject);
			}
			
			else if(mObject instanceof DDNS_ISP){
				
				setTag(serializer, (DDNS_ISP)mObject);
			}
			else if(mObject instanceof DMS){
				
				setTag(serializer, (DMS)mObject);
			}
			else if(mObject instanceof FTP){
				
				setTag(serializer, (FTP)mObject);
			}
			else if(mObject instanceof Halt){
				
				setTag(serializer, (Halt)mObject);
			}
			else if(mObject instanceof JoinWired){
				
				setTag(serializer, (JoinWired)mObject);
			}
			else if(mObject instanceof RemoteAP){
				
				setTag(serializer, (RemoteAP)mObject);
			}
			else if(mObject instanceof SAMBA){
				
				setTag(serializer, (SAMBA)mObject);
			}
			else if(mObject instanceof SSIDParameter){
				
				setTag(serializer, (SSIDParameter)mObject);
			}
			else if(mObject instanceof String ){
				
				// A String goes through setTag(String), so only the text Upgrade adds an element.
				setTag(serializer, (String)mObject);
			}
			else if(mObject instanceof ThreeG){
				
				setTag(serializer, (ThreeG)mObject);
			}
			else if(mObject instanceof Time){
				
				setTag(serializer, (Time)mObject);
			}
			else if(mObject instanceof WebDAV){
				
				setTag(serializer, (WebDAV)mObject);
			}
			else if(mObject instanceof WorkMode){
				
				setTag(serializer, (WorkMode)mObject);
			}
			else if(mObject instanceof Integer){
				
				// Any Integer adds the fixed JoinWired request with an empty DHCP child, whatever
				// its value.
				setTag(serializer, (Integer)mObject);
			}
			else if(mObject instanceof Upgrade){
				
				setTag(serializer, (Upgrade)mObject);
			}
			else if(mObject instanceof SyncSystem){
				
				setTag(serializer, (SyncSystem)mObject);
			}
		}
	}
	
}
