/*
 * Builds background material info from one of two sources. If the Reader gives the path of an
 * existing, non-empty file under "mapps.wg.bg.images", that file is parsed as JSON. Otherwise the
 * info is taken from the Reader itself after its code is checked. getMessage returns a resource
 * text when no message was read, and getWorkGroupBackGroundMaterialInf returns the parsed info.
 */
package com.welmerex.mos.workgroup.response;

import android.annotation.SuppressLint;
import android.util.JsonReader;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.workgroup.model.WorkGroupBackGroundMaterialInfo;
import com.welmerex.util.StringUtil;
import com.gzgas.mobileark.R;

import java.io.File;
import java.io.FileReader;

public class GroupBackgroundMaterialResponse extends FhContactResponse {

	private WorkGroupBackGroundMaterialInfo workGroupBackGroundMaterialInfo;
	private String message;

	@SuppressLint("NewApi")
	public GroupBackgroundMaterialResponse parseReader(Reader reader) {

		try {
			if (null != reader) {
				String filePath = (String) reader
						.getPrimitiveObject("mapps.wg.bg.images");
				// A null path becomes an empty one so that new File gets a non-null argument; a
				// missing file then leads to the Reader branch.
				if (null == filePath) {
					filePath = "";
				}
				File file = new File(filePath);
				// Only an existing, non-empty file is parsed. On this path code is never read from
				// the Reader, so it keeps its prior value.
				if (file.exists() && file.length() > 0) {
					JsonReader jsonReader = new JsonReader(new FileReader(file));
					workGroupBackGroundMaterialInfo = new WorkGroupBackGroundMaterialInfo();
					workGroupBackGroundMaterialInfo.parseReader(jsonReader);
					jsonReader.close();
				} else {
					code = (String) reader.getPrimitiveObject("code");
					// Any code other than "100000", null included, leaves the info null and stores
					// message or error_message instead.
					if (!"100000".equalsIgnoreCase(code)) {// 错误
						message = (String) reader.getPrimitiveObject("message");
						if (null == message) {
							message = (String) reader.getPrimitiveObject(
									"error_message");
						}
					} else {// 正确
						// On the "100000" branch the info object reads its fields straight from
						// the same Reader.
						workGroupBackGroundMaterialInfo = new WorkGroupBackGroundMaterialInfo();
						workGroupBackGroundMaterialInfo.parseReader(reader);
					}
				}
			}
		} catch (Exception e) {
		}
		// Exceptions are caught without logging, so the response comes back with whatever was set
		// before the failure.
		return this;
	}

	public String getMessage() {
		if (StringUtil.isEmpty(message)) {
			message = Global.getInstance().getContext().getResources()
					.getString(R.string.mobark_contact_servernotfound_text);
		}
		return message;
	}

	/**
	 * 获取小组背景素材列表
	 * 
	 * @return
	 */
	public WorkGroupBackGroundMaterialInfo getWorkGroupBackGroundMaterialInf() {
		// Null when the reader was null, when the error branch ran, or when an exception struck
		// before the info was created.
		return workGroupBackGroundMaterialInfo;
	}
}
