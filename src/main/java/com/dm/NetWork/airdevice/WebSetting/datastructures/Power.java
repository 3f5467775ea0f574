/*
 * Holder for power state, with status and percent as strings that start null, as in the XML
 * sample.
 */
package com.dm.NetWork.airdevice.WebSetting.datastructures;

public class Power {
    /**
     * <Power>
     *  <status>OFF</status>
     *  <Percent>25</Percent>
     * </Power>
     */

    public String percent  = null;
    public String status = null;

}
