/*
 * Thin wrappers over java.util.Base64 that return null for null input instead of throwing. The
 * MIME decoder on the decode side lets wrapped text from other tools still decode.
 */
package com.welmerex.sprite.sdk.common;

import java.util.Base64;

/**
 * Base64 编解码 (不分行; 解码时忽略换行等非 base64 字符)
 */
public class FHBase64 {

	public static byte[] encodeBase64(byte[] data) {
		if (data == null) {
			return null;
		}
		return Base64.getEncoder().encode(data);
	}

	public static byte[] decodeBase64(byte[] data) {
		if (data == null) {
			return null;
		}
		return Base64.getMimeDecoder().decode(data);
	}
}
