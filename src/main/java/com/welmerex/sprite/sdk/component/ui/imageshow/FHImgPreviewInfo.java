/*
 * Plain settings holder for an image preview: display type, background and status bar colours,
 * page text and link, several options kept as "0"/"1" strings, and two indexes starting at 0.
 */
package com.welmerex.sprite.sdk.component.ui.imageshow;

public class FHImgPreviewInfo {

	public String type = "normal"; // 透明，normal
	public String bgColor = "#000000"; // 默认背景色
	public String pageText = "Undefined"; // 显示 1/10 这样子的文本
	public String pageHref = "http://www.platform.example/";// 页底显示的链接
	public String charset = "1";
	public String cache = "0";
	public String download = "0"; // 默认不显示下载按钮
	public int index = 0;
	public String statusbarBgColor = "Undefined";
	public int currentIndex = 0;

	public FHImgPreviewInfo() {

	}
}
