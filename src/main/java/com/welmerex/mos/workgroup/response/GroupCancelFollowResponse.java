/*
 * Reads a result code from a Reader, and for any code other than "100000" also the error solution
 * and message. No other data is kept. getMessage falls back to a resource string when no message
 * was received.
 */
package com.welmerex.mos.workgroup.response;

import android.annotation.SuppressLint;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;
import com.welmerex.util.StringUtil;
import com.gzgas.mobileark.R;

public class GroupCancelFollowResponse extends FhContactResponse {

	private String message;
	private String solution;

	public GroupCancelFollowResponse() {
		super();
	}

	@SuppressLint("NewApi")
	public GroupCancelFollowResponse parseReader(Reader reader) {
		// A null reader skips parsing entirely and simply returns this.
		if (null != reader) {
            try {
                code = (String) reader.getPrimitiveObject("code");
                // The comparison ignores case, and a null code takes this error branch.
                if (!"100000".equalsIgnoreCase(code)) {// 错误
                    solution = (String) reader.getPrimitiveObject("solution");
                    message = (String) reader.getPrimitiveObject("message");
                    if (null == message) {
                        message = (String) reader.getPrimitiveObject("error_message");
                    }
                }
            } catch (Exception e) {
                // Exceptions are logged with the class name, leaving fields read before the
                // failure in place.
                Log.e(this.getClass().getSimpleName() + ".parseReader(): "
                        + e.getMessage());
            }
        }
		return this;
	}

	@Override
    public String getMessage() {
        // An empty or null message is replaced once with the resource text and cached for later
        // calls.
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
