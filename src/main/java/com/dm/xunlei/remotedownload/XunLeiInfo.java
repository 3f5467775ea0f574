package com.dm.xunlei.remotedownload;

/**
 * Plain holder for one sysinfo reply. Booleans default to false and strings to null until a parser
 * sets them. The array reply never sets box_name, so it stays null for that form.
 */
public class XunLeiInfo {

	private boolean result = false;
	private boolean is_net_ok = false;
	private boolean is_license_ok = false;
	private boolean is_bind_ok = false;
	private String bind_active_key = null;
	private boolean is_disk_ok = false;
	private String version = null;
	private String user_name = null;
	private boolean is_ever_binded = false;
	private String box_name = null;

	/**
	 * @return the result
	 */
	public boolean getResult() {
		return result;
	}

	/**
	 * @param result
	 *            the result to set
	 */
	public void setResult(boolean result) {
		this.result = result;
	}

	/**
	 * @return the is_net_ok
	 */
	public boolean isIs_net_ok() {
		return is_net_ok;
	}

	/**
	 * @param is_net_ok
	 *            the is_net_ok to set
	 */
	public void setIs_net_ok(boolean is_net_ok) {
		this.is_net_ok = is_net_ok;
	}

	/**
	 * @return the is_license_ok
	 */
	public boolean isIs_license_ok() {
		return is_license_ok;
	}

	/**
	 * @param is_license_ok
	 *            the is_license_ok to set
	 */
	public void setIs_license_ok(boolean is_license_ok) {
		this.is_license_ok = is_license_ok;
	}

	/**
	 * @return the is_bind_ok
	 */
	public boolean isIs_bind_ok() {
		return is_bind_ok;
	}

	/**
	 * @param is_bind_ok
	 *            the is_bind_ok to set
	 */
	public void setIs_bind_ok(boolean is_bind_ok) {
		this.is_bind_ok = is_bind_ok;
	}

	/**
	 * @return the bind_active_key
	 */
	public String getBind_active_key() {
		return bind_active_key;
	}

	/**
	 * @param bind_active_key
	 *            the bind_active_key to set
	 */
	public void setBind_active_key(String bind_active_key) {
		this.bind_active_key = bind_active_key;
	}

	/**
	 * @return the is_disk_ok
	 */
	public boolean isIs_disk_ok() {
		return is_disk_ok;
	}

	/**
	 * @param is_disk_ok
	 *            the is_disk_ok to set
	 */
	public void setIs_disk_ok(boolean is_disk_ok) {
		this.is_disk_ok = is_disk_ok;
	}

	/**
	 * @return the version
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * @param version
	 *            the version to set
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * @return the user_name
	 */
	public String getUser_name() {
		return user_name;
	}

	/**
	 * @param user_name
	 *            the user_name to set
	 */
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	/**
	 * @return the is_ever_binded
	 */
	public boolean isIs_ever_binded() {
		return is_ever_binded;
	}

	/**
	 * @param is_ever_binded
	 *            the is_ever_binded to set
	 */
	public void setIs_ever_binded(boolean is_ever_binded) {
		this.is_ever_binded = is_ever_binded;
	}

	/**
	 * @return the box_name
	 */
	public String getBox_name() {
		return box_name;
	}

	/**
	 * @param box_name
	 *            the box_name to set
	 */
	public void setBox_name(String box_name) {
		this.box_name = box_name;
	}

}
