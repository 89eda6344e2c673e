/*
 * Reads an upload result from a Reader. For code "100000" it keeps the returned path and url; for
 * any other code it keeps the error solution and message. getMessage falls back to a resource
 * string, and the getters return the raw values.
 */
package com.welmerex.mos.workgroup.response;

import android.annotation.SuppressLint;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;
import com.welmerex.util.StringUtil;
import com.gzgas.mobileark.R;

/**
 * 
 * 小组文件上传返回数据
 * 
 */
public class GroupFileUploadResponse extends FhContactResponse {

	private String path;// 新增文件上传后，返回用于标识服务端文件位置的存储路径
	private String url;// 文件上传后，返回文件的url地址
	private String message;
	private String solution;

	@SuppressLint("NewApi")
	public GroupFileUploadResponse parseReader(Reader reader) {
		if (null != reader) {
            try {
                code = (String) reader.getPrimitiveObject("code");
                // A null code fails this test as well, so path and url stay null.
                if (!"100000".equalsIgnoreCase(code)) {// 错误
                    solution = (String) reader.getPrimitiveObject("solution");
                    message = (String) reader.getPrimitiveObject("message");
                    if (null == message) {
                        message = (String) reader.getPrimitiveObject("error_message");
                    }
                } else {// 正确
                    // Each key is read separately, so a reply missing one of them leaves only that
                    // field null.
                    path = (String) reader.getPrimitiveObject("path");
                    url = (String) reader.getPrimitiveObject("url");

                }
            } catch (Exception e) {
                // A failed read or cast is logged, and fields set before it remain.
                Log.e(this.getClass().getSimpleName() + ".parseReader(): "
                        + e.getMessage());
            }
        }
		return this;
	}

	@Override
    public String getMessage() {
        if (StringUtil.isEmpty(message)) {
            message = Global.getInstance().getContext().getResources().getString(
                    R.string.mobark_contact_servernotfound_text);
        }
        return message;
    }
	
	public String getUrl() {
		// Null unless the "100000" branch ran and the reply held a url.
		return url;
	}

	public String getPath() {
		// Null unless the "100000" branch read a path.
		return path;
	}

	/**
	 * 获取错误处理方式
	 * 
	 * @return
	 */
	public String getSolution() {
		return solution;
	}

}
