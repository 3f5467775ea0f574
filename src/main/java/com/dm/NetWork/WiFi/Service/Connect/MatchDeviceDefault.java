/*
 * Checks a MAC, or the gateway MAC, against the single CurMacthDevice prefix instead of the
 * pattern list.
 */
package com.dm.NetWork.WiFi.Service.Connect;

import android.content.Context;

public class MatchDeviceDefault extends AbstractMatchDevice {

	
    public static boolean isDevice(Context context){
    	return matchGatewayMacAddress(context, CurMacthDevice);
    }
    public static boolean isDevice(String mac){
        // Takes as many leading characters as the prefix has and compares them ignoring case; the
        // mac must be at least that long, or substring throws.
        if(CurMacthDevice.equalsIgnoreCase( mac.substring(0, CurMacthDevice.length()))){
        	return true;
        }
        return false;
    }
}
