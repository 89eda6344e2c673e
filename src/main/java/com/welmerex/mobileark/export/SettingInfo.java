/*
 * Plain mutable holder of three strings with no checks or parsing; each starts as an empty string,
 * so a getter returns null only after a setter was given null, and the port stays text.
 */
package com.welmerex.mobileark.export;

/** The server the MDM engine works with: address, port and enterprise (organization) id. */
public class SettingInfo {

	private String ip = "";
	private String port = "";
	private String organization = "";

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getOrganization() {
		return organization;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}
}
