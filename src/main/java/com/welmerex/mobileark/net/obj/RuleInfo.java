/*
 * Plain bean for one device rule's name, creation time and description, all strings. It is
 * Serializable, so it can be written with Java serialization.
 */
package com.welmerex.mobileark.net.obj;

import java.io.Serializable;

/**
 * 设备的一条管控规则(名称、创建时间、说明)。
 */
public class RuleInfo implements Serializable {

	private String createtime;
	private String describe;
	private String rulename;

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getRulename() {
		return rulename;
	}

	public void setRulename(String rulename) {
		this.rulename = rulename;
	}
}
