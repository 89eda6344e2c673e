/*
 * Plain bean for a managed device's reported hardware and storage details, filled through its
 * setters and read through its getters. Every value is kept as text with no parsing or checks, so
 * figures such as available memory stay strings, and a field that is never set stays null.
 */
package com.welmerex.mobileark.net.obj;

/**
 * 设备信息(管控设备信息响应)。
 */
public class DeviceInfo {

	private String handset_model;
	private String os_type;
	private String serialnumber;
	private String udid;
	private String esn_imei;
	private String owner;
	private String availablememory;
	private String availablecapacity;
	private String availablesd;
	/**
	 * Stored exactly as received; no date format is enforced here.
	 */
	private String collecttime;

	public String getHandset_model() {
		return handset_model;
	}

	public void setHandset_model(String handset_model) {
		this.handset_model = handset_model;
	}

	public String getOs_type() {
		return os_type;
	}

	public void setOs_type(String os_type) {
		this.os_type = os_type;
	}

	public String getSerialnumber() {
		return serialnumber;
	}

	public void setSerialnumber(String serialnumber) {
		this.serialnumber = serialnumber;
	}

	public String getUdid() {
		return udid;
	}

	public void setUdid(String udid) {
		this.udid = udid;
	}

	public String getEsn_imei() {
		return esn_imei;
	}

	public void setEsn_imei(String esn_imei) {
		this.esn_imei = esn_imei;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getAvailablememory() {
		return availablememory;
	}

	public void setAvailablememory(String availablememory) {
		this.availablememory = availablememory;
	}

	public String getAvailablecapacity() {
		return availablecapacity;
	}

	public void setAvailablecapacity(String availablecapacity) {
		this.availablecapacity = availablecapacity;
	}

	public String getAvailablesd() {
		return availablesd;
	}

	public void setAvailablesd(String availablesd) {
		this.availablesd = availablesd;
	}

	public String getCollecttime() {
		return collecttime;
	}

	public void setCollecttime(String collecttime) {
		this.collecttime = collecttime;
	}
}
