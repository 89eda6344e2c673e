/*
 * Maps a Reader onto code and, for any code but "100000", onto the solution and message that
 * explain the failure. Nothing else is read when the code is "100000".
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
 * 取消点赞返回数据
 * 
 */
public class GroupArticleUNLikeResponse extends FhContactResponse{

	private String message;
	private String solution;
	@SuppressLint("NewApi")
	@Override
	public GroupArticleUNLikeResponse parseReader(Reader reader) {
		// With a null reader every field stays unset, so getMessage returns the resource fallback
		// and getSolution returns null.
		if (null != reader) {
            try {
                code = (String) reader.getPrimitiveObject("code");
                if (!"100000".equalsIgnoreCase(code)) {// 错误
                    solution = (String) reader.getPrimitiveObject("solution");
                    message = (String) reader.getPrimitiveObject("message");
                    // Falls back to error_message only when message is missing.
                    if (null == message) {
                        message = (String) reader.getPrimitiveObject("error_message");
                    }
                }
            } catch (Exception e) {
                Log.e(this.getClass().getSimpleName() + ".parseReader(): "
                        + e.getMessage());
            }
        }
		return this;
	}
	@Override
	public String getMessage() {
		// Needs Global to hold a context, since the fallback text comes from its resources.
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
	@Override
	public String getSolution() {
		return solution;
	}

}
