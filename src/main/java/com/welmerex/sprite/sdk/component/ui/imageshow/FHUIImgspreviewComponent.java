/*
 * Connects a script-callable image preview to the preview layout in its view and fills it from
 * script data. addData turns a JSON list of image sources into entries whose paths are resolved
 * against the page's directory. It sets a 1-based start index clamped to the list size and passes
 * both to the layout. The getters return null until addData has run with at least one argument.
 */
package com.welmerex.sprite.sdk.component.ui.imageshow;

import com.welmerex.sprite.sdk.annotation.JavaScriptMethod;
import com.welmerex.sprite.sdk.component.ui.FHUIComponent;
import com.welmerex.sprite.sdk.dom.FHDomObject;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;
import com.welmerex.sprite.sdk.utils.FHFileUtil;
import com.welmerex.sprite.sdk.utils.FHJsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FHUIImgspreviewComponent extends FHUIComponent {

	public FHImgPreviewInfo fHImgPreviewInfo;
	FHPhotoPreviewLayout fhPhotoPreviewLayout;
	public List<FHImgInfo> sourceDateList;

	public FHUIImgspreviewComponent(FHJScriptInstance scriptInstance,
			FHDomObject domObj) {
		super(scriptInstance, domObj);
		init();
	}

	private void init() {
		// The view's native view must be a FHPhotoPreviewLayout; any other type makes this cast
		// throw ClassCastException during construction.
		fhPhotoPreviewLayout = (FHPhotoPreviewLayout) domObject.view.sysView;
		fhPhotoPreviewLayout.setFhuiImgspreviewComponent(this);
	}
	


	@JavaScriptMethod(jsFunctionName = "addData")
	public void addData(String[] parames) {
		// A call with no arguments does nothing.
		if (parames.length > 0) {
			JSONObject paramObj = getParamJson(parames, 0);
			int index = FHJsonUtil.getInt(paramObj, "index", 0);
			JSONArray data = FHJsonUtil.getJSONArray(paramObj, "data");
			FHUIImgspreview fhuiImgspreview = ((FHUIImgspreview)domObject.view);
			fHImgPreviewInfo = fhuiImgspreview.getfHImgPreviewInfo();
			sourceDateList = fhuiImgspreview.getSourceDateList();
			// One script value feeds two fields: the layout gets a 1-based index and a 0-based
			// currentIndex, so index 2 gives 3 and 2.
			fHImgPreviewInfo.index = index + 1;
			fHImgPreviewInfo.currentIndex = index;
			sourceDateList = new ArrayList<FHImgInfo>();
			for (int i = 0; i < data.length(); i++) {
				JSONObject obj = FHJsonUtil.getJSONObject(data, i);
				FHImgInfo imgInfo = new FHImgInfo();
				imgInfo.src = FHJsonUtil.getString(obj, "src", "");
				// oriSrc keeps the raw string from the script, and src is then replaced by the
				// path resolved for the current page and app.
				imgInfo.oriSrc = imgInfo.src;
				imgInfo.src = FHFileUtil.getFilePathByBaseDir(imgInfo.src,
						scriptInstance.pageInstance.mCurrentDirPath,
						scriptInstance.pageInstance.getAppID(),
						scriptInstance.getActivity());
				imgInfo.title = "";
				imgInfo.content = "";
				sourceDateList.add(imgInfo);
			}
			// Clamps the 1-based index to the list size: index 5 with 3 images becomes 6, then 3.
			// For an empty list or a negative index, the next check raises it to 1.
			if (sourceDateList.size() > 0 && fHImgPreviewInfo.index > sourceDateList.size()) {
				fHImgPreviewInfo.index = sourceDateList.size();
			}
			if (fHImgPreviewInfo.index < 1) {
				fHImgPreviewInfo.index = 1;
			}
			fhPhotoPreviewLayout.initView(fHImgPreviewInfo, sourceDateList);
		}
	}

	public List<FHImgInfo> getSourceDateList() {
		return sourceDateList;
	}

	public FHImgPreviewInfo getfHImgPreviewInfo() {
		return fHImgPreviewInfo;
	}

	public FHPhotoPreviewLayout getFhPhotoPreviewLayout() {
		return fhPhotoPreviewLayout;
	}

}
