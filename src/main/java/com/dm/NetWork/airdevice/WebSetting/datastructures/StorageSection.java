/*
 * One storage section, with text fields for sizes, volume and file system type, plus long byte
 * counts that start at zero.
 */
package com.dm.NetWork.airdevice.WebSetting.datastructures;

public class StorageSection {
    public String total = null;
    public String used = null;
    public String free = null;
    public String volume = null;
    public String fstype = null;
    public long total_byte = 0;
    public long used_byte = 0;
    public long free_byte = 0;
}
