package com.welmerex.mobileark.utils;

/**
 * 加密 SDK 回调的错误码。
 */
public class ErrorMessage {

	/** 加密 SDK 尚未初始化(或初始化失败) */
	public static final String errorUninitCode = "10001";
}
