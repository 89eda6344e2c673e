/*
 * Plain holder for one image's address, original address, title and caption, all defaulting to
 * empty strings.
 */
package com.welmerex.sprite.sdk.component.ui.imageshow;

/**
 * 图片信息类
 * 
 * 
 */
public class FHImgInfo {
	public String oriSrc = "";
	public String src = ""; // 图片地址
	public String title = ""; // 图片标题
	public String content = ""; // 图片说明文字
	public FHImgInfo() {

	}

}
