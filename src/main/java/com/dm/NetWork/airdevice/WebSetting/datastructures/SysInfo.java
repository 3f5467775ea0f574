/*
 * Collects one snapshot of device settings. String constants name the XML sections and status
 * values, and the public fields hold the parsed section objects, each null until assigned. The
 * getters return those fields directly, so a caller that changes a returned list or object changes
 * the snapshot itself. Only getSSID reaches inside a section, so mSSIDParameter must be set before
 * it is called.
 */
package com.dm.NetWork.airdevice.WebSetting.datastructures;

import com.dm.xunlei.remotedownload.XunLeiInfo;

import java.util.List;

public class SysInfo {
    public static final String STATUS_3G_AUTO = "auto";
    public static final String STATUS_3G_MANUAL = "manual";
    public static final String STATUS_ON = "ON";
    public static final String STATUS_OFF = "OFF";
    /**
     * Work mode codes are strings, not ints, so they must be compared with equals against the text
     * value.
     */
    public static final String STATUS_WORKMODE_WIRED = "0";
    public static final String STATUS_WORKMODE_WIRELESS = "1";
    public static final String STATUS_WORKMODE_3G = "2";

    /**
     * Dial numbers offered for 3G; the array is static and shared by every user of this class.
     */
    public static final String[] STATUS_3G_DIALNUMBER_ARRAY =
            { "*99#", "#777", "*99***1#" };

    public static final String WEB_PARA_API_JOINWIRELESS = "JoinWireless";
    public static final String WEB_PARA_API_DHCP = "DHCP";
    public static final String WEB_PARA_API_JOINWIRED = "JoinWired";
    public static final String WEB_PARA_API_JOINWIRED_PPPOE = "PPPOE";
    /**
     * Has the same value as WEB_PARA_API_DHCP, so matching on the text DHCP alone cannot tell
     * which of the two constants was meant.
     */
    public static final String WEB_PARA_API_JOINWIRED_DHCP = "DHCP";
    public static final String WEB_PARA_API_JOINWIRED_STATICIP = "StaticIP";
    public static final String WEB_PARA_API_REMOTEAP = "RemoteAP";
    public static final String WEB_PARA_API_POWER = "Power";
    public static final String WEB_PARA_API_SSID = "SSID";
    public static final String WEB_PARA_API_WORKMODE = "WorkMode";
    public static final String WEB_PARA_API_AP_LIST = "APList";
    public static final String WEB_PARA_API_AP_LIST_AP = "AP";
    public static final String WEB_PARA_API_STORAGE = "Storage";
    public static final String WEB_PARA_API_STORAGE_SECTION = "Section";
    public static final String WEB_PARA_API_FTP = "FTP";
    public static final String WEB_PARA_API_SAMBA = "SAMBA";
    public static final String WEB_PARA_API_DMS = "DMS";
    public static final String WEB_PARA_API_DDNS = "DDNS";
    public static final String WEB_PARA_API_WEBDAV = "WebDAV";
    public static final String WEB_PARA_API_VERSION = "Version";
    public static final String WEB_PARA_API_VERSION_2 = "Version2";
    public static final String WEB_PARA_API_CLIENT = "Client";
    public static final String WEB_PARA_API_HALT = "Halt";
    public static final String WEB_PARA_API_UPGRADE = "Upgrade";
    public static final String WEB_PARA_API_RETURN = "Return";
    public static final String WEB_PARA_API_DDNS_ISP = "DDNS_ISP";
    /**
     * The tag value is G3 and not 3G.
     */
    public static final String WEB_PARA_API_3G = "G3";
    public static final String WEB_PARA_API_XUNLEI = "Xunlei";
    public static final String WEB_PARA_API_TIME = "Time";
    public static final String WEB_PARA_API_SYNCSYSTEM = "SyncSystem";

    /**
     * Every section reference starts null, including mStorageSectionList and m3G, which have no
     * initializer and so take the default null.
     */
    public List<AP> mAPList = null;
    public WorkMode mWorkMode = null;
    public JoinWired mJoinWired = null;
    public WirelessStatus mWirelessStatus = null;
    public RemoteAP mRemoteAP = null;
    public Power mPower = null;
    public SSIDParameter mSSIDParameter = null;
    public List<StorageSection> mStorageSectionList;
    public FTP mFTP = null;
    public SAMBA mSAMBA = null;
    public DMS mDMS = null;
    public List<DDNS_ISP> mDDNS = null;
    public WebDAV mWebDAV = null;
    public Version mVersion = null;
    public Version2 mVersion2 = null;
    public Client mClient = null;
    public Return mReturn = null;
    public ThreeG m3G;
    public XunLeiInfo mXunLeiInfo = null;

    /**
     * Returns the stored list itself rather than a copy, and returns null if no list has been
     * assigned.
     */
    public List<AP> getAPList() {
        return mAPList;
    }

    /**
     * Dereferences mSSIDParameter, so this throws NullPointerException until that section has been
     * assigned.
     */
    public String getSSID() {
        return mSSIDParameter.name;
    }

    public SSIDParameter getSSIDParameter() {
        return mSSIDParameter;
    }

    public WorkMode getWorkMode() {
        return mWorkMode;
    }

    public JoinWired getJoinWired() {
        return mJoinWired;
    }

    public WirelessStatus getWirelessStatus() {
        return mWirelessStatus;
    }

    public RemoteAP getRemoteAP() {
        return mRemoteAP;
    }

    public Power getPower() {
        return mPower;
    }

    public List<StorageSection> getStorageSectionList() {
        return mStorageSectionList;
    }

    public FTP getFTP() {
        return mFTP;
    }

    public SAMBA getSAMBA() {
        return mSAMBA;
    }

    public DMS getDMS() {
        return mDMS;
    }

    public List<DDNS_ISP> getDDNS() {
        return mDDNS;
    }

    public WebDAV getWebDAV() {
        return mWebDAV;
    }

    public Version getVersion() {
        return mVersion;
    }

    public Version2 getVersion2() {
        return mVersion2;
    }

    public Client getClient() {
        return mClient;
    }

    public Return getReturn() {
        return mReturn;
    }

    public ThreeG get3G() {
        return m3G;
    }

    public XunLeiInfo getXunLeiInfo() {
        return mXunLeiInfo;
    }

}
