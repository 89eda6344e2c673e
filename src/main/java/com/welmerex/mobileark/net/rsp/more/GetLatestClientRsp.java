/*
 * Parses a client update reply: whether to update, the download URL, the release notes and the
 * package checksums. When isdiffupgrade equals the ADD ordinal, the URL comes from packageurl
 * instead of updateurl. If the object was built with a LoginRsp, the parsed values are also copied
 * into it.
 */
package com.welmerex.mobileark.net.rsp.more;

import com.welmerex.sprite.sdk.utils.Log;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;
import com.welmerex.mobileark.net.rsp.LoginRsp;

import org.apache.http.HttpResponse;

public class GetLatestClientRsp extends BaseJsonResponseMsg {
	private String isupdateclient = "";
	/**
	 * Defaults to the ADD ordinal, so isDiffUpgrade reports true until init reads a value.
	 */
	private int isdiffupgrade = AppDataInfo.UPDATE_STATE.ADD.ordinal();
	private String updateurl = "";
	private String releasenotes = "";
	private LoginRsp loginRsp;
	private String packagemd5;
	private String packageoldmd5;
	
	public GetLatestClientRsp(){
		setMsgno(1017);
	}

	public GetLatestClientRsp(LoginRsp loginRsp) {
		this.loginRsp = loginRsp;
		setMsgno(1017);
	}

	/**
	 * Returns 2 when isupdateclient is null or blank, and also when it is not a valid int, since
	 * istoup keeps its starting value of 2.
	 */
	public int getIsupdateclient(){
		int istoup = 2;
		try {
			if(isupdateclient != null && isupdateclient.trim().length() > 0){
				istoup = Integer.parseInt(isupdateclient);
			}else{
				istoup = 2;				
			}			
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return istoup;
	}
	
	public String getUpdateurl(){
		return updateurl;
	}
	
	public String getReleasenotes(){
		return releasenotes;
	}

	public LoginRsp getLoginRsp() {
		return loginRsp;
	}
	
	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		Log.d("GetLatestClientRsp",strResult);
		
		if (isOK()) {
			isdiffupgrade = jso.optInt("isdiffupgrade");
			isupdateclient = jso.optString("isupdateclient");
			updateurl = jso.optString("updateurl");
			// updateurl is read first and then replaced by packageurl for a diff upgrade, so
			// callers see a single URL in either case.
			if (isDiffUpgrade()) {
				updateurl = jso.optString("packageurl");
			}
			releasenotes = jso.optString("releasenotes");
			packageoldmd5 = jso.optString("packageoldmd5");
			packagemd5 = jso.optString("packagemd5");
		
			// isupdateclient is not copied to loginRsp; only the other five values are.
			if(loginRsp != null) {
				loginRsp.setIsdiffupgrade(isdiffupgrade);
				loginRsp.setUpdateurl(updateurl);
				loginRsp.setReleasenotes(releasenotes);
				loginRsp.setPackagemd5(packagemd5);
				loginRsp.setPackageoldmd5(packageoldmd5);
			}
		}
	}

	@Override
	public boolean isOK(){
		return ("0".equals(resultcode));
	}

	public boolean isDiffUpgrade() {
		return isdiffupgrade == AppDataInfo.UPDATE_STATE.ADD.ordinal();
	}

	public String getPackagemd5() {
		return packagemd5;
	}

	public String getPackageoldmd5() {
		return packageoldmd5;
	}
}
