/*
 * Parses a result code from a Reader, and the solution and message when that code is not "100000".
 * getMessage returns a resource text if no message was supplied.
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
 * 删除小组返回类
 * 
 */
public class GroupDeleteResponse extends FhContactResponse {

	private String message;
	private String solution;

	public GroupDeleteResponse() {
		super();
	}

	@SuppressLint("NewApi")
	public GroupDeleteResponse parseReader(Reader reader) {
		// With a null reader nothing is parsed, and getSolution will return null.
		if (null != reader) {
            try {
                code = (String) reader.getPrimitiveObject("code");
                // Case is ignored in the check, and a null code is treated as an error.
                if (!"100000".equalsIgnoreCase(code)) {// 错误
                    solution = (String) reader.getPrimitiveObject("solution");
                    message = (String) reader.getPrimitiveObject("message");
                    // error_message is consulted only when message is absent.
                    if (null == message) {
                        message = (String) reader.getPrimitiveObject("error_message");
                    }
                }
            } catch (Exception e) {
                // Logs any exception from the reads and keeps whatever was set before it.
                Log.e(this.getClass().getSimpleName() + ".parseReader(): "
                        + e.getMessage());
            }
        }
		return this;
	}

	@Override
    public String getMessage() {
        // The fallback string is cached in message, so it is looked up once.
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
