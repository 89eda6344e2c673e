/*
 * Host callback that receives a result code and the built view.
 */
package com.welmerex.sprite.export;

/**
 * Given the embedded page's view (resCode 0) when it is built.
 */
public interface FHSpriteViewCallBack extends FHSpriteEngineCallBack {
	void onComplete(int resCode, FHSpriteView view);
}
