/*
 * Wraps an Android ImageView as a DOM-backed image element whose style and attribute changes
 * decide how a picture is loaded and shown. Style callbacks set the scale type, fade, rounding and
 * caching flags. A "src" change resolves the path and calls refreshImage, which either sets the
 * drawable directly (under a section ancestor) or hands loading to FHImageUtil.setImage. Paths
 * ending in .9.png wait for updateFrame, where the layout size is known, and are built on a new
 * thread. Frame animations are started and stopped through globalHandler, and load results return
 * via loadedComplete and loadedFail as "loaded" and "failed" events.
 */
package com.welmerex.sprite.sdk.component.ui.image;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.welmerex.sprite.sdk.component.ui.FHUIView;
import com.welmerex.sprite.sdk.css.FHCSSNode;
import com.welmerex.sprite.sdk.dom.FHDomObject;
import com.welmerex.sprite.sdk.engine.FHApplicationInfoManager;
import com.welmerex.sprite.sdk.utils.FHFileUtil;
import com.welmerex.sprite.sdk.utils.FHImageUtil;
import com.welmerex.sprite.sdk.utils.StringUtils;
import com.welmerex.sprite.v8.ParamObject;

import org.json.JSONException;
import org.json.JSONObject;

public class FHUIImage extends FHUIView {
    private ImageView mImageView;
    private boolean isFade = false;
    /**
     * The string defaults to "none", matching both cache flags starting false; only "none",
     * "memory" and "disk" change the flags.
     */
    private String cacheType = "none";
    protected boolean cacheInMemory = false;
    protected boolean cacheOnDisk = false;
    protected boolean isPoint9area = false;
    protected Drawable defaultDrawable = null;
    public String src = "";
    private AnimationDrawable animationDrawable;
    /**
     * Nine-patch bitmap built in updateFrame; cleared when src changes so the next layout rebuilds
     * it for the new file.
     */
    private Bitmap ninePatchBitmap;
    private int duration = -1;  // 表示无限循环，大于0时表示有限循环（单位ms）
    /**
     * Guards loadedComplete so "loaded" fires at most once per src; reset to false whenever src
     * changes.
     */
    boolean hasLoad;//加载图片是否完成

    public FHUIImage(FHDomObject domObject) {
        super(domObject);
        mImageView = new ImageView(domObject.pageInstance.activity);
        // Registering the ImageView as sysView lets the base view logic lay out and style it;
        // FIT_XY is the same mode the "stretch" scale type selects.
        sysView = mImageView;
        mImageView.setScaleType(ScaleType.FIT_XY);
    }

    public boolean isOnClickEvent() {
        return true;
    }

    public boolean cssChanged(String cssName, String cssValue, boolean init) {
        // Properties the base class handles stop here; otherwise any url(...) value is parsed as
        // an image path before the image-specific names are matched, and false tells the caller
        // the name was not recognised.
        boolean result = super.cssChanged(cssName, cssValue, init);
        if (result) {
            return true;
        }
        //这里还取父类的css（background和backgroundImage)
        if (!TextUtils.isEmpty(cssValue) && cssValue.trim().startsWith("url(")) {
            parseStylePath(cssValue);
        }
        if ("fade".equals(cssName)) {
            isFade = domObject.getStyles().getBoolValue("fade", false);
            return true;
        } else if ("cacheType".equals(cssName)) {
            if ("cacheType".equals(cssName)) {
                cacheType = domObject.getStyles().getCssValue("cacheType");
            }
            if (StringUtils.areNotEmpty(cacheType)) {
                // Unknown values leave both flags as they were; "disk" turns memory caching on as
                // well, so disk caching never runs without it.
                if ("none".equalsIgnoreCase(cacheType)) {
                    cacheInMemory = false;
                    cacheOnDisk = false;
                } else if ("memory".equalsIgnoreCase(cacheType)) {
                    cacheInMemory = true;
                    cacheOnDisk = false;
                } else if ("disk".equalsIgnoreCase(cacheType)) {
                    cacheInMemory = true;
                    cacheOnDisk = true;
                }
            }
            return true;
        } else if ("scaleType".equals(cssName)) {
            String scaleTpye = domObject.getStyles().getCssValue("scaleType");
            // Values other than stretch, cover or contain keep the current scale type.
            if (scaleTpye != null) {
                if ("stretch".equals(scaleTpye)) {
                    mImageView.setScaleType(ScaleType.FIT_XY);
                } else if ("cover".equals(scaleTpye)) {
                    mImageView.setScaleType(ScaleType.CENTER_CROP);
                } else if ("contain".equals(scaleTpye)) {
                    mImageView.setScaleType(ScaleType.FIT_CENTER);
                }
            }
            return true;
        } else if ("round".equals(cssName)) {
            isRound = domObject.getStyles().getBoolValue("round", false);
            return true;
        } else if ("point9area".equals(cssName)) {
            // The value is not read: receiving this property at all sets the flag, and no branch
            // here clears it.
            isPoint9area = true;
            return true;
        }
        return false;
    }

    public void updateFinish() {
        super.updateFinish();
        // Runs refreshImage with init false, so an image whose load was skipped during initial
        // attribute setup is loaded once updates finish.
        refreshImage(false);
        updateBorder();

    }

    public void attributeChanged(String attrName, String attrValue, boolean init) {
        super.attributeChanged(attrName, attrValue, init);
        setAttribute(attrName, attrValue, init);
    }

    private void setAttribute(String attrName, String attrValue, boolean init) {
        if ("defaultSrc".equals(attrName)) {
            String defaultSrc = domObject.getAttribute("defaultSrc");
            if (StringUtils.areNotEmpty(defaultSrc)) {
                defaultSrc = parseAttrPath(defaultSrc);
                // The fallback drawable is loaded synchronously and later passed to
                // FHImageUtil.setImage, so an element with no src but a defaultSrc still shows
                // something.
                defaultDrawable =
                        ImageManager
                                .getInstance()
                                .getCustomImage(
                                        FHFileUtil.getFilePath(defaultSrc,
                                                domObject.pageInstance.getAppID(), domObject.pageInstance.activity),
                                        "", domObject.pageInstance.activity);
            }
        }
        // Reloads when the incoming value is null or differs from the stored src; resetting
        // hasLoad and the nine-patch bitmap lets the new image fire "loaded" again and be rebuilt
        // at its own size.
        if ("src".equals(attrName) && (attrValue == null || !attrValue.equals(src))) {
            hasLoad = false;
            ninePatchBitmap = null;
            src = domObject.getAttribute("src");
            src = parseAttrPath(src);

            refreshImage(init);
        }
    }

    private void refreshImage(boolean init) {
        // 位于section中时直接设置图片
        boolean isInListSection = false;
        // Walks every ancestor; a "section" tag in any letter case anywhere up the chain selects
        // the direct path, which ignores init and skips fade, rounding, caching and the default
        // drawable.
        FHDomObject firstPrantDom = domObject.getParent();
        while (firstPrantDom != null) {
            if (firstPrantDom.getTag().equalsIgnoreCase("section")) {
                isInListSection = true;
            }
            firstPrantDom = firstPrantDom.getParent();
        }
        if (isInListSection) {
            Drawable drawable =
                    ImageManager.getInstance().getCustomImage(
                            FHFileUtil.getFilePath(src, domObject.pageInstance.getAppID(), domObject.pageInstance.activity),
                            "", domObject.pageInstance.activity);
            mImageView.setImageDrawable(drawable);
            return;
        }
        // 点九图片
        //这样对于9方向图片,初始值不会去设置图片,而在布局结束以后自己去操作.
        if (!init && !(src.endsWith(".9.png"))) {
            // Loading is skipped only when there is neither a src nor a default drawable to fall
            // back on.
            if (StringUtils.areNotEmpty(src) || defaultDrawable != null) {
                FHImageUtil.setImage(this, src, defaultDrawable, isFade, isRound, cacheInMemory, cacheOnDisk,
                        isPoint9area, domObject.pageInstance.activity);
            }
        }

    }

    public void updateFrame() {
        super.updateFrame();
        if (StringUtils.areNotEmpty(src)) {
            if (src.endsWith(".9.png")) {
                FHCSSNode cssNode = domObject.getCssNode();
                // Layout sizes are floats truncated toward zero, so a 120.7 by 48.9 box yields a
                // 120 by 48 bitmap.
                final int width = (int) cssNode.getLayoutWidth();
                final int height = (int) cssNode.getLayoutHeight();
                new Thread(new Runnable() {
                    public void run() {
                        // The bitmap is built once per src and reused on later frames, even if the
                        // layout size has changed since.
                        if (ninePatchBitmap == null) {
                            String path = FHFileUtil.getFilePath(src, domObject.pageInstance.getAppID(), domObject.pageInstance.activity);
                            ninePatchBitmap = FHImageUtil.create9Patch(path, width, height);
                        }
                        FHApplicationInfoManager.getInstance();
                        // The bitmap is handed to globalHandler to set on the ImageView instead of
                        // being set from the worker thread.
                        FHApplicationInfoManager.globalHandler.post(new Runnable() {
                            public void run() {
                                mImageView.setImageBitmap(ninePatchBitmap);
                            }
                        });
                    }
                }).start();

            }
        }
    }

    /**
     * @param duration Frame animation duration
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * A null animation is ignored, keeping any earlier one; the drawable is shown at once but not
     * started.
     */
    public void setFrameAnimation(AnimationDrawable animationDrawable) {
        if(animationDrawable != null) {
            this.animationDrawable = animationDrawable;
            mImageView.setImageDrawable(animationDrawable);
        }
    }

    public void startFrameAnimation() {
        // After a 10 ms delay the animation is re-attached and started only if not already
        // running, so repeated calls do not restart it.
        FHApplicationInfoManager.globalHandler.postDelayed(new Runnable() {
            public void run() {
                if (animationDrawable != null) {
                    mImageView.setImageDrawable(animationDrawable);
                }

                if (animationDrawable != null && !animationDrawable.isRunning()) {
                    animationDrawable.start();
                }
            }
        }, 10);

        // The stop timer counts from this call, not from the delayed start: with duration 2000 the
        // stop runs about 1990 ms after frames begin; -1 or 0 schedules no stop.
        if (duration > 0) {
            FHApplicationInfoManager.globalHandler.postDelayed(new Runnable() {
                public void run() {
                    stopFrameAnimation();
                }
            }, duration);
        }
    }

    public void stopFrameAnimation() {
        if (animationDrawable != null && animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
    }

    public boolean isFrameAnimation() {
        // Reports false when no animation has been set.
        return animationDrawable != null ? animationDrawable.isRunning() : false;
    }
    
    public void loadedComplete(int width, int height) {
    	if (hasLoad) {
    		return;
    	}
    	hasLoad = true;
    	if (domObject != null) {
    		// Width and height travel as a JSON object with keys "width" and "height" in the
    		// "loaded" event.
    		JSONObject obj = new JSONObject();
    		try {
				obj.put("width", width);
				obj.put("height", height);
			} catch (JSONException e) {
			}
    		domObject.fire("loaded", new ParamObject(obj));
    	}
    }
    
    public void loadedFail() {
    	if (domObject != null) {
    		// Unlike loadedComplete this has no hasLoad guard, so every failure report fires
    		// "failed", with no payload.
    		domObject.fire("failed");
    	}
    }
}
