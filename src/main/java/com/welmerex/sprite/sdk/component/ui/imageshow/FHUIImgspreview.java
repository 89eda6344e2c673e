/*
 * Exposes the image preview as a DOM-backed UI element. The constructor creates an
 * FHPhotoPreviewLayout from the page activity and app ID as the native view, plus a fresh
 * FHImgPreviewInfo. Attribute and CSS changes feed the layout's fallback image and the cache code,
 * and destroy clears the layout's data manager.
 */
package com.welmerex.sprite.sdk.component.ui.imageshow;

import android.view.View;

import com.welmerex.sprite.sdk.component.ui.FHUIView;
import com.welmerex.sprite.sdk.dom.FHDomObject;
import com.welmerex.sprite.sdk.utils.FHFileUtil;

import java.util.List;

public class FHUIImgspreview extends FHUIView {

	private View nativeView = null;
	public FHImgPreviewInfo fHImgPreviewInfo = null;
	public List<FHImgInfo> sourceDateList;

	public List<FHImgInfo> getSourceDateList() {
		return sourceDateList;
	}

	public FHImgPreviewInfo getfHImgPreviewInfo() {
		return fHImgPreviewInfo;
	}

	public FHUIImgspreview(FHDomObject domObject) {
		super(domObject);
		nativeView = new FHPhotoPreviewLayout(this.domObject.pageInstance.activity,
				null, domObject.pageInstance.getAppID());
		sysView = nativeView;
		fHImgPreviewInfo = new FHImgPreviewInfo();
	}

	@Override
	public void attributeChanged(String attrName, String attrValue,
			boolean isInit) {
		super.attributeChanged(attrName, attrValue, isInit);
		// defaultSrc is resolved against the page's current directory and becomes the layout's
		// fallback image for failed loads.
		if ("defaultSrc".equalsIgnoreCase(attrName)) {
			FHPhotoPreviewLayout fhPhotoPreviewLayout = (FHPhotoPreviewLayout) domObject.view.sysView;
			fhPhotoPreviewLayout.defaultSrc = FHFileUtil.getFilePathByBaseDir(attrValue, this.domObject.pageInstance.mCurrentDirPath,  this.domObject.pageInstance.getAppID(), this.domObject.pageInstance.activity);
		}
	}

	@Override
	public boolean cssChanged(String attrName, String attrValue, boolean isInit) {
		boolean isHandle = super.cssChanged(attrName, attrValue, isInit);
		
		if (isHandle) {
			return true;
		}
		
		// Maps "none" to "0", "memory" to "1" and "disk" to "2"; other values keep the previous
		// code, and false is returned even when cacheType was applied.
		if ("cacheType".equalsIgnoreCase(attrName)){
			if ("none".equalsIgnoreCase(attrValue)){
				fHImgPreviewInfo.cache = "0";
			}
			if ("memory".equalsIgnoreCase(attrValue)){
				fHImgPreviewInfo.cache = "1";
			}
			if ("disk".equalsIgnoreCase(attrValue)){
				fHImgPreviewInfo.cache = "2";
			}
		}
		return false;
	}

	@Override
	public void destroy() {
		super.destroy();
		FHPhotoPreviewLayout fhPhotoPreviewLayout = (FHPhotoPreviewLayout) this.sysView;
		// previewAdapter stays null until initView runs, hence the check before clearing.
		if (fhPhotoPreviewLayout.previewAdapter != null && fhPhotoPreviewLayout.previewAdapter.mPreviewManager != null) {
			fhPhotoPreviewLayout.previewAdapter.mPreviewManager.clearAllObserver();
			fhPhotoPreviewLayout.previewAdapter.mPreviewManager.clearPrefiewInfo();
			fhPhotoPreviewLayout.previewAdapter.notifyDataSetChanged();
		}
	}
}
