/*
 * Parses a Reader into a result code and, for any code other than "100000", into an error solution
 * and message. getMessage returns a resource fallback when the message is empty.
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
 * 编辑小组返回类
 * 
 */
public class GroupEditResponse extends FhContactResponse {
	
	private String message;
	private String solution;

	public GroupEditResponse() {
		super();
	}
	@SuppressLint("NewApi")
	public GroupEditResponse parseReader(Reader reader) {
		// A null reader returns the response with every field unset.
		if (null != reader) {
            try {
                code = (String) reader.getPrimitiveObject("code");
                // Only the error branch stores data; a "100000" reply keeps nothing beyond code.
                if (!"100000".equalsIgnoreCase(code)) {// 错误
                    solution = (String) reader.getPrimitiveObject("solution");
                    message = (String) reader.getPrimitiveObject("message");
                    if (null == message) {
                        message = (String) reader.getPrimitiveObject("error_message");
                    }
                }
            } catch (Exception e) {
                // Exceptions, such as a field that is not a String, are logged rather than thrown
                // to the caller.
                Log.e(this.getClass().getSimpleName() + ".parseReader(): "
                        + e.getMessage());
            }
        }
		return this;
	}
	@Override
    public String getMessage() {
        // Needs the Global context, because the fallback comes from app resources.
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
