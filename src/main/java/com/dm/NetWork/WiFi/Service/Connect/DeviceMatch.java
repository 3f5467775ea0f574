/*
 * Registers two MAC patterns into the shared list when the class loads, and answers whether a
 * given MAC, or the current gateway's MAC, matches one of them.
 */
package com.dm.NetWork.WiFi.Service.Connect;

import android.content.Context;

import com.dm.NetWork.NetWorkUtils;

public class DeviceMatch extends AbstractMatchDevice {
    static String area[] = {
        "84.5[dD]{1}.[dD]{1}7.[0-9A-Fa-f]{2}.[0-9A-Fa-f]{2}.[0-9A-Fa-f]{2}",
        "(3[cC].40.4[fF].00.[0-9A-Fa-f]{2}.[0-9A-Fa-f]{2})"
    };
    static{
        // Runs once on class load, so the patterns are in place before isDevice or connectedDevice
        // can run.
        addMacthArea(area);
    }

    public static boolean isDevice(String mac){
        boolean ret=false;
        // Any exception from the pattern check is printed and treated as no match, so isDevice
        // returns false instead of throwing.
        try{
                ret = isContains(mac);
          }catch(Exception exception){
             exception.printStackTrace();
        }
        return ret;
    }
    
    
    public static boolean connectedDevice(Context context) {
         String mac = NetWorkUtils.getGatewayMacAddress(context);
         boolean ret = false;
         // A null gateway MAC yields false without any pattern matching.
         if( mac!=null ) {
             ret = isDevice(mac);
         }
        return ret;
    }
}
