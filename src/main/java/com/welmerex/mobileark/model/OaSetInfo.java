/*
 * Mutable settings bean whose setters store values as given, without checks. String fields start
 * empty rather than null, so callers can compare them without null checks. The VPN flag and guide
 * count are text, left for callers to compare or parse.
 */
package com.welmerex.mobileark.model;

/**
 * 服务器设置信息：服务器地址、端口、企业编号(ecid)、VPN 设置和引导页状态。
 */
public class OaSetInfo {

	private String ip = "";
	/**
	 * Unlike the other settings this is an int, 0 until set.
	 */
	private int port;
	private String ecid = "";
	/** "true" 时使用 VPN */
	private String vpnsangforis = "false";
	private String vpnsangforIp = "";
	private String vpnsangforPort = "";
	private String vpnsangforUsername = "";
	private String vpnsangforKey = "";
	/**
	 * Starts false until set.
	 */
	private boolean showGuide;
	/** 引导页张数 */
	private String guideCount = "0";
	/**
	 * Starts empty; this class gives it no meaning of its own.
	 */
	private String mdmstatus = "";

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getEcid() {
		return ecid;
	}

	public void setEcid(String ecid) {
		this.ecid = ecid;
	}

	public String getVpnsangforis() {
		return vpnsangforis;
	}

	public void setVpnsangforis(String vpnsangforis) {
		this.vpnsangforis = vpnsangforis;
	}

	public String getVpnsangforIp() {
		return vpnsangforIp;
	}

	public void setVpnsangforIp(String vpnsangforIp) {
		this.vpnsangforIp = vpnsangforIp;
	}

	public String getVpnsangforPort() {
		return vpnsangforPort;
	}

	public void setVpnsangforPort(String vpnsangforPort) {
		this.vpnsangforPort = vpnsangforPort;
	}

	public String getVpnsangforUsername() {
		return vpnsangforUsername;
	}

	public void setVpnsangforUsername(String vpnsangforUsername) {
		this.vpnsangforUsername = vpnsangforUsername;
	}

	public String getVpnsangforKey() {
		return vpnsangforKey;
	}

	public void setVpnsangforKey(String vpnsangforKey) {
		this.vpnsangforKey = vpnsangforKey;
	}

	public boolean isShowGuide() {
		return showGuide;
	}

	public void setShowGuide(boolean showGuide) {
		this.showGuide = showGuide;
	}

	public String getGuideCount() {
		return guideCount;
	}

	public void setGuideCount(String guideCount) {
		this.guideCount = guideCount;
	}

	public String getMdmstatus() {
		return mdmstatus;
	}

	public void setMdmstatus(String mdmstatus) {
		this.mdmstatus = mdmstatus;
	}
}
