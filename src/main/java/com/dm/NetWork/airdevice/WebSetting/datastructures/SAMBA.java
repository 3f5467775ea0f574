/*
 * Serializable holder of SAMBA share settings as strings; anonymous_en starts as an empty string,
 * and the other fields start null.
 */
package com.dm.NetWork.airdevice.WebSetting.datastructures;

import java.io.Serializable;

public class SAMBA implements Serializable {
    /**
     *  <SAMBA>
     *  <user></user>
     *  <password></password>
     *  <path></path>
     *  <anonymous_en>0</anonymous_en>
     *  <status>0</status>
     *  </SAMBA>
     */
    public String user = null;
    public String password = null;
    public String port = null;
    public String path = null;
    public String anonymous_en = "";
    public String status = null;
    public String enable = null;
}
