/*
 * Serializable type with no fields; the XML sample shows a reply that carries only a result.
 */
package com.dm.NetWork.airdevice.WebSetting.datastructures;

import java.io.Serializable;

public class Upgrade implements Serializable {
	/**
	 * <Upgrade>
	 *  <result>ok</result>
	 * </Upgrade>
	 */
}
