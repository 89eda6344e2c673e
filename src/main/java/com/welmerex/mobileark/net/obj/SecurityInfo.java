/*
 * Plain bean for a device's security state as text fields, plus a list of rule objects and a list
 * of device policy strings.
 */
package com.welmerex.mobileark.net.obj;

import java.util.ArrayList;

/**
 * 设备的安全状态(管控设备信息响应)：合规、数据保护、root、管控状态、锁屏密码、用户的全部规则(各带其状态)和设备策略。
 */
public class SecurityInfo {
	private String conformrule;
	private String dataprotect;
	private String isroot;
	private String mdm_status;
	private String screenpasswd;
	/**
	 * Both lists start empty, so readers get an empty list rather than null until setRuleinfos
	 * replaces this one.
	 */
	private ArrayList<RuleInfo> ruleinfos = new ArrayList<RuleInfo>();
	private ArrayList<String> devicepolicys = new ArrayList<String>();

	public String getConformrule() {
		return conformrule;
	}

	public void setConformrule(String conformrule) {
		this.conformrule = conformrule;
	}

	public String getDataprotect() {
		return dataprotect;
	}

	public void setDataprotect(String dataprotect) {
		this.dataprotect = dataprotect;
	}

	public String getIsroot() {
		return isroot;
	}

	public void setIsroot(String isroot) {
		this.isroot = isroot;
	}

	public String getMdm_status() {
		return mdm_status;
	}

	public void setMdm_status(String mdm_status) {
		this.mdm_status = mdm_status;
	}

	public String getScreenpasswd() {
		return screenpasswd;
	}

	public void setScreenpasswd(String screenpasswd) {
		this.screenpasswd = screenpasswd;
	}

	/**
	 * Returns the stored list itself, so changes a caller makes show up in this object.
	 */
	public ArrayList<RuleInfo> getRuleinfos() {
		return ruleinfos;
	}

	public void setRuleinfos(ArrayList<RuleInfo> ruleinfos) {
		this.ruleinfos = ruleinfos;
	}

	public ArrayList<String> getDevicepolicys() {
		return devicepolicys;
	}

	/**
	 * Appends in arrival order; duplicates are kept.
	 */
	public void addDevicepolicy(String policy) {
		devicepolicys.add(policy);
	}
}
