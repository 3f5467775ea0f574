/*
 * Turns a numeric work-mode string into a localized label: 0 wired, 1 wireless, 2 3G, and any
 * other number wireless.
 */
package com.dm.xunlei.udisk.Network.Util;

import android.content.Context;

import com.dm.xunlei.udisk.wificonnect.R;

public class WebSettingUtil {

	public static String getFriendlyWorkMode(Context context, String workMode) {
		// Stays null when workMode is null; a non-numeric string makes parseInt throw
		// NumberFormatException.
		String result = null;
		if (workMode != null) {
			int mode = Integer.parseInt(workMode);
			switch (mode) {
			case 0:
				result = context.getString(R.string.dm_lib_wifi_wired);
				break;
			case 1:
				result = context.getString(R.string.dm_lib_wifi_wireless);
				break;
			case 2:
				result = context.getString(R.string.dm_lib_wifi_3g);
				break;
			default:
				result = context.getString(R.string.dm_lib_wifi_wireless);
				break;
			}
		}
		return result;
	}

}
