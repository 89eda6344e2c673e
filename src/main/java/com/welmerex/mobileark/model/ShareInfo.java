/*
 * Mutable holder with public fields for one share's content, read and written directly with no
 * getters or checks.
 */
package com.welmerex.mobileark.model;

/**
 * 分享的内容：标题、链接、描述、图片地址、来源应用名；转发到聊天时用 type 和 content。
 */
public class ShareInfo {

	public String title;
	public String link;
	public String desc;
	public String imgUrl;
	public String appName;
	/** 转发到聊天的内容类型和内容 */
	public String type;
	public String content;
}
