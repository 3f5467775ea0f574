/*
 * Holds one public, mutable TopologyStructure field as WiFi state.
 */
package com.dm.NetWork.WiFi.VO;

import com.dm.NetWork.WiFi.Interface.TopologyStructure;

public class WiFiState {
	public TopologyStructure topologyStructure;

}
