/*
 * Declares an empty class with no fields or methods.
 */
package com.dm.NetWork.airdevice.WebSetting;

public class WebParameterCheck {
}
