/*
 * Serializable holder for the status of the remote access point the device joins. It keeps every
 * XML value as an unparsed string that starts null, and it gives a one-line text form for logging.
 */
package com.dm.NetWork.airdevice.WebSetting.datastructures;

import java.io.Serializable;

public class RemoteAP implements Serializable {
	/**
	 * converter api xml	<RemoteAPStatus>
	 * 								<status>1</status>
	 * 								<ssid>DIR-632</ssid>
	 * 								<channel>11</channel>
	 * 								<reserved></reserved>
	 *								<password></password>
	 *								<encrypt>2</encrypt>
	 *								<tkip_aes>3</tkip_aes>
	 *								<mac></mac>
	 *							</RemoteAPStatus>
	 */

    public String ssid =  null;
    public String encrypt = null;
    public String channel = null;
    public String password = null;
    public String status = null;
    public String reserved = null;
    public String tkip_aes = null;
    public String mac = null;
	/**
	 * Builds a bracketed list of label=value pairs in a fixed order that differs from the field
	 * order; a null field appears as the text null.
	 */
	@Override
	public String toString() {
		return "RemoteAP [ssid=" + ssid + ", channel=" + channel + ", password=" + password + ", encrypt=" + encrypt + ", status=" + status + ", reserved=" + reserved + ", tkip_aes=" + tkip_aes + ", mac=" + mac + "]";
	}
}
