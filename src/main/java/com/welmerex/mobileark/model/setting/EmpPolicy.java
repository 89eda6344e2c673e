package com.welmerex.mobileark.model.setting;

/**
 * 企业用户登录策略
 *
 */
public class EmpPolicy {
	/**注册标示*/
	public int registerflag;

	/**验证手机号码*/
	public int checkphonenumber;

	/**验证IMSI*/
	public int checkimsi;

	/**验证员工名*/
	public int checkusername;

	/**验证E-Mail*/
	public int checkemail;

	/**描述*/
	public int checkdescription;
	
}
