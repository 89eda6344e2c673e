package com.welmerex.sprite.export;

/**
 * A host's callback for FHSpriteEngine.openApp / getView.
 */
public interface FHSpriteEngineCallBack {
}
