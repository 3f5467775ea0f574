/*
 * Holder of WebDAV share settings as strings that all start null; the XML sample shows a path of
 * /share with status 1.
 */
package com.dm.NetWork.airdevice.WebSetting.datastructures;

public class WebDAV {
    /**
     *  <WebDAV>
     *  <user></user>
     *  <password></password>
     *  <path>/share</path>
     *  <status>1</status>
     *  </WebDAV>
     */

    public String user = null;
    public String password = null;
    public String port = null;
    public String path = null;
    public String status = null;
    public String enable = null;
}
