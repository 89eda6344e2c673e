/*
 * Reads a result from a Reader. When code is "100000" it stores the returned id; otherwise it
 * stores the error solution and message. getId returns that id, and getMessage falls back to a
 * resource string when no message was read.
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
 * 创建小组返回类
 */
public class GroupCreateResponse extends FhContactResponse {

	/**
	 * Set only on the "100000" branch; it stays null after an error or a null reader.
	 */
	private String id;
	private String message;
	private String solution;

	public GroupCreateResponse() {
		super();
	}

	@SuppressLint("NewApi")
	public GroupCreateResponse parseReader(Reader reader) {
		if (null != reader) {
            try {
                code = (String) reader.getPrimitiveObject("code");
                // A null code fails this comparison too, so it is handled as an error.
                if (!"100000".equalsIgnoreCase(code)) {// 错误
                    solution = (String) reader.getPrimitiveObject("solution");
                    message = (String) reader.getPrimitiveObject("message");
                    if (null == message) {
                        message = (String) reader.getPrimitiveObject("error_message");
                    }
                } else {// 正确
                    // A reply that carries code "100000" but no id leaves this null.
                    id = (String) reader.getPrimitiveObject("id");
                }
            } catch (Exception e) {
                // A failed read or cast is logged, and parsing stops with the fields read so far.
                Log.e(this.getClass().getSimpleName() + ".parseReader(): "
                        + e.getMessage());
            }
        }
		return this;
	}

	public String getMessage() {
		if (StringUtil.isEmpty(message)) {
            message = Global.getInstance().getContext().getResources().getString(
                    R.string.mobark_contact_servernotfound_text);
        }
        return message;
	}

	public String getId() {
		// Callers should check for null, since only a "100000" reply sets it.
		return id;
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
