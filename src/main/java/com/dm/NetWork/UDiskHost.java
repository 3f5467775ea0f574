package com.dm.NetWork;

/**
 * The U-disk device's address, "http://" and host, without a trailing slash.
 * Set by the system property "udisk.host"; the real device answers at http://192.168.222.254.
 */
public final class UDiskHost {
	/**
	 * Read once when the class loads; setting the property later has no effect.
	 */
	public static final String URL = System.getProperty("udisk.host", "http://192.168.222.254");

	private UDiskHost() {
	}
}
