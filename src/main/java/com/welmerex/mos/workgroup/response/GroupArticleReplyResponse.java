/*
 * Reads a reply result from a Reader. The code is read first. Any code other than "100000" loads
 * the error solution and message, while "100000" loads the public id. getMessage supplies a
 * resource text when no message came back.
 */
package com.welmerex.mos.workgroup.response;

import android.annotation.SuppressLint;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;
import com.welmerex.util.StringUtil;
import com.gzgas.mobileark.R;

public class GroupArticleReplyResponse extends FhContactResponse {

    private String message;
	private String solution;
    public String id;
	
	@SuppressLint("NewApi")
	public GroupArticleReplyResponse parseReader(Reader reader) {
		if (null != reader) {
            try {
                code = (String) reader.getPrimitiveObject("code");
                // A null code also fails this test, so a reply without a code is handled as an
                // error.
                if (!"100000".equalsIgnoreCase(code)) {// 错误
                    solution = (String) reader.getPrimitiveObject("solution");
                    message = (String) reader.getPrimitiveObject("message");
                    // The message key wins; error_message is read only when message is absent.
                    if (null == message) {
                        message = (String) reader.getPrimitiveObject("error_message");
                    }
                } else {// 正确
                    id = (String) reader.getPrimitiveObject("id");

                }
            } catch (Exception e) {
                // A failed read or cast is logged, and any field set before it keeps its value.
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
	
	/**
	 * 获取错误处理方式
	 *
	 * @return
	 */
	public String getSolution() {
		return solution;
	}
}
