/*
 * Same parsing as the parent class; only the message number differs.
 */
package com.welmerex.mobileark.net.rsp.app;

/**
 * 推送安装应用的下载地址响应(1035)，字段同 GetAppDownloadUrlRsp。
 */
public class GetAppDownloadUrlForPushRsp extends GetAppDownloadUrlRsp {

	public GetAppDownloadUrlForPushRsp() {
		setMsgno(1035);
	}
}
