package com.welmerex.mobileark.sharestore;

import com.welmerex.mobileark.model.Global;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.Utils;
import com.gzgas.mobileark.R;

/**
 * @ClassName: shareAppConstants
 * @Description: 第三方app常量参数
 */
public final class shareAppConstants
{
	/** 微信 appID，平板使用HD版本的appID **/
	public static final String WX_APP_ID = ActivityUtil
	        .isPad(Global.getInstance().getContext()) ? Utils
	        .getString(R.string.WX_APP_ID_HD) : Utils.getString(R.string.WX_APP_ID);
	/** qq appId **/
	public static final String QQ_APP_ID = Utils.getString(R.string.QQ_APP_ID);
}
