/*
 * Parses a result from a Reader into a code plus, when the code is not "100000", a solution and a
 * message. getMessage substitutes a resource string when the message is empty.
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
 * 设置小组背景返回类
 * 
 */
public class GroupBackgroundSetResponse extends FhContactResponse {

	private String message;
	private String solution;

	public GroupBackgroundSetResponse() {
		super();
	}

	@SuppressLint("NewApi")
	public GroupBackgroundSetResponse parseReader(Reader reader) {
		// All reads sit inside this check, so a null reader leaves code, message and solution
		// unset.
		if (null != reader) {
            try {
                code = (String) reader.getPrimitiveObject("code");
                // Null or any code except "100000" reaches this branch; the other branch stores
                // nothing.
                if (!"100000".equalsIgnoreCase(code)) {// 错误
                    solution = (String) reader.getPrimitiveObject("solution");
                    message = (String) reader.getPrimitiveObject("message");
                    // message takes precedence, and error_message is read only as a fallback.
                    if (null == message) {
                        message = (String) reader.getPrimitiveObject("error_message");
                    }
                }
            } catch (Exception e) {
                // Read or cast failures are logged, and any values already read are kept.
                Log.e(this.getClass().getSimpleName() + ".parseReader(): "
                        + e.getMessage());
            }
        }
		return this;
	}

	public String getMessage() {
		// The resource lookup goes through Global's context, which must be available at this
		// point.
		if (StringUtil.isEmpty(message)) {
            message = Global.getInstance().getContext().getResources().getString(
                    R.string.mobark_contact_servernotfound_text);
        }
        return message;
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
