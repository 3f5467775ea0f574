/*
 * Serializable string holder in which path starts as an empty string and the other fields start
 * null.
 */
package com.dm.NetWork.airdevice.WebSetting.datastructures;

import java.io.Serializable;

public class DMS implements Serializable {
    public String name = null;
    public String path = "";
    public String status = null;
    public String enable = null;
}
