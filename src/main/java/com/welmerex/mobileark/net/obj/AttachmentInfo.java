/*
 * Plain holder for one notice attachment's ids, name, size text and preview flag, all kept as
 * strings.
 */
package com.welmerex.mobileark.net.obj;

/**
 * 公告的附件。isPreview 为 "1" 时可在线预览。
 */
public class AttachmentInfo {
	public String noticeuuid;
	public String attachmentUuid;
	public String attachmentName;
	public String attachmentSize;
	public String isPreview;
}
