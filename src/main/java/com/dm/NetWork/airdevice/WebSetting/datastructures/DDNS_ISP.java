/*
 * Plain holder of string fields for one DDNS entry; every field starts null.
 */
package com.dm.NetWork.airdevice.WebSetting.datastructures;

public class DDNS_ISP {
    public String name = null;
    public String domain = null;
    public String user = null;
    public String password = null;
    public String status = null;
    public String enable = null;
}
