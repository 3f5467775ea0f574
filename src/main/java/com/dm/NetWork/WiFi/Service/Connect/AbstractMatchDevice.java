/*
 * Shared static helpers that tell whether a MAC address belongs to a known device family. They
 * either test it against a list of patterns or compare the gateway MAC's leading characters with a
 * fixed prefix. The pattern list is one static list for the whole class hierarchy, filled by
 * subclasses through addMacthArea and read by isContains.
 */
package com.dm.NetWork.WiFi.Service.Connect;

import android.content.Context;

import com.dm.NetWork.NetWorkUtils;
import com.dm.NetWork.common.StringPatternMatch;

import java.util.ArrayList;

public class AbstractMatchDevice {
    protected static final String MAC_DEVICE_AIRDISK ="84:5d:d7";
    protected static final String MAC_DEVICE_AIRMUSIC = "84:5d:d7:a";
    /**
     * Prefix that MatchDeviceDefault compares against; it starts as MAC_DEVICE_AIRDISK.
     */
    protected static String CurMacthDevice = MAC_DEVICE_AIRDISK;

    /**
     * One list shared by every subclass. Entries are only appended, so registering the same
     * patterns twice keeps duplicates.
     */
    protected static ArrayList<String> macthArea = new ArrayList<String>();

    protected static boolean addMacthArea(String area){
         macthArea.add(area);
         return true;
    }
    protected static boolean addMacthArea(String[] area){
        for(String str : area){
            macthArea.add(str);
        }
        return true;
    }
    /**
     * Returns false at once when no patterns are registered or when the input fails
     * StringPatternMatch.isMacAddr; otherwise it returns true on the first pattern that matches.
     */
    protected static boolean isContains(String mac){
        if(macthArea.size() > 0){
            if(StringPatternMatch.isMacAddr(mac)){
                for(String matchArea: macthArea){
                    if (StringPatternMatch.isMatch(mac,matchArea)) {
                        return true;
                    }
                }
           }
        }
        return false;
    }
    protected static boolean isAirDiskDevice(Context context){
        return matchGatewayMacAddress(context, MAC_DEVICE_AIRDISK);
    }
    protected static boolean isAirMusicDevice(Context context){
        return matchGatewayMacAddress(context, MAC_DEVICE_AIRMUSIC);
    }
    protected static boolean matchGatewayMacAddress(Context context,String devicMacAddress){
        String gMacAddress = NetWorkUtils.getGatewayMacAddress(context);
        // Compares only the first devicMacAddress.length() characters, ignoring case, so
        // 84:5D:D7:A1:... matches both the 8-character prefix 84:5d:d7 and the 10-character
        // 84:5d:d7:a. A gateway MAC shorter than the prefix makes substring throw.
        if(gMacAddress!=null && gMacAddress.substring(0, devicMacAddress.length()).equalsIgnoreCase(devicMacAddress)){
            return true;
        }
      return false;  
    }
    
}
