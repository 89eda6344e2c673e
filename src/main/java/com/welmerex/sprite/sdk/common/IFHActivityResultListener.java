/*
 * Callback shaped like Activity.onActivityResult, taking the request code, the result code and the
 * returned Intent.
 */
package com.welmerex.sprite.sdk.common;

import android.content.Intent;

/**
 * 接收 startActivityForResult 的结果
 */
public interface IFHActivityResultListener {
	void handleActivityResult(int requestCode, int resultCode, Intent data);
}
