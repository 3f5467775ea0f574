/*
 * Builds a signed query URL from sysinfo and local address parameters, and finds a local IP
 * address that can be fed into it.
 */
package com.dm.xunlei.remotedownload;

import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class XunLeiUtils {
	private final static String urlHeader = "http://dynamic.i.cyvolio.com/airdisk?from=";
	private final static String key = "SIGN_KEY_PLACEHOLDER";

	public static String getXunLeiUrl(String sysinfoIp, String sysinfoPort, String localIp,
			String localPort, int isWap) {
		String from = "airdisk";

		String sign;

		Log.d("test", "before sign:" + from + sysinfoIp
				+ sysinfoPort + localIp + localPort + isWap);
		// The sign is the MD5 of from, sysinfoIp, sysinfoPort, localIp, localPort, isWap and the
		// key, joined with no separators; for example, isWap 0 appends "0". The same values are
		// also placed in the URL without encoding.
		sign = MD5.getMD5(new StringBuilder(String.valueOf(from)).append(sysinfoIp)
				.append(sysinfoPort).append(localIp).append(localPort).append(isWap).append(key)
				.toString());
		Log.d("test", "after sign:" + sign);
		sign = sign.toLowerCase();
		Log.d("test", "after sign to lowercase:" + sign);

		return urlHeader + from + "&sysinfoIp=" + sysinfoIp + "&sysinfoPort="
				+ sysinfoPort + "&localIp=" + localIp + "&localPort=" + localPort + "&wap="
				+ isWap + "&sign=" + sign;
	}

	public static String getLocalIpAddress() {
		try {
			// Returns the first non-loopback address in interface enumeration order, which may be
			// IPv6. Returns an empty string if none is found or the enumeration throws.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
					.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
						.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}
}
