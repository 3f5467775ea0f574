package com.dm.NetWork.airdevice.WebSetting.datastructures;

/**
 * Carries no fields; the reply is only a result, so nothing is stored.
 */
public class Halt {

	/**
	 * <Halt>
	 *  <result>ok</result>
	 * </Halt>
	 */

}
