/*
 * Plain bean for a managed device's network details: operator, radio technology, IMSI, roaming
 * states, and the Wi-Fi and Bluetooth MAC addresses. Every value is stored as text by its setter
 * and returned unchanged by its getter, and a field that is never set stays null.
 */
package com.welmerex.mobileark.net.obj;

/**
 * 设备的网络信息(管控设备信息响应)。
 */
public class NetworkInfo {

	private String mobileoperator;
	private String cellulartechnology;
	private String imsi;
	/**
	 * Roaming states are kept as the given text; no flag meaning is applied here.
	 */
	private String dataroaming;
	private String soundroaming;
	private String wifimac;
	private String bluetoothmac;

	public String getMobileoperator() {
		return mobileoperator;
	}

	public void setMobileoperator(String mobileoperator) {
		this.mobileoperator = mobileoperator;
	}

	public String getCellulartechnology() {
		return cellulartechnology;
	}

	public void setCellulartechnology(String cellulartechnology) {
		this.cellulartechnology = cellulartechnology;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getDataroaming() {
		return dataroaming;
	}

	public void setDataroaming(String dataroaming) {
		this.dataroaming = dataroaming;
	}

	public String getSoundroaming() {
		return soundroaming;
	}

	public void setSoundroaming(String soundroaming) {
		this.soundroaming = soundroaming;
	}

	public String getWifimac() {
		return wifimac;
	}

	public void setWifimac(String wifimac) {
		this.wifimac = wifimac;
	}

	public String getBluetoothmac() {
		return bluetoothmac;
	}

	public void setBluetoothmac(String bluetoothmac) {
		this.bluetoothmac = bluetoothmac;
	}
}
