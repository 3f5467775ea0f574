/*
 * Serializable holder of FTP settings, kept as strings that all start null; the XML sample above
 * shows element names and values these fields mirror.
 */
package com.dm.NetWork.airdevice.WebSetting.datastructures;

import java.io.Serializable;

public class FTP implements Serializable {
    /**
     * <FTP>
     *  <status>1</status>
     *  <user></user>
     *  <password></password>
     *  <anonymous_en>0</anonymous_en>
     * </FTP>
     */

    public String user = null;
    public String password = null;
    public String port = null;
    public String path = null;
    public String status = null;
    /**
     * The sample shows this as 0; it stays a string and is not parsed here.
     */
    public String anonymous_en = null;
    public String enable = null;
}
