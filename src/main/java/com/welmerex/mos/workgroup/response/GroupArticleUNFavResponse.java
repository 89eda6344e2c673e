/*
 * Turns a Reader into a result code and, when that code is not "100000", into an error solution
 * and message. getMessage supplies a resource text if none was read.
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
 * 取消收藏返回类
 * 
 */
public class GroupArticleUNFavResponse extends FhContactResponse{

	private String message;
	private String solution;
	@SuppressLint("NewApi")
	@Override
	public GroupArticleUNFavResponse parseReader(Reader reader) {
		if (null != reader) {
            try {
                code = (String) reader.getPrimitiveObject("code");
                // Comparing from the literal keeps a null code from throwing; null simply falls
                // into this error branch.
                if (!"100000".equalsIgnoreCase(code)) {// 错误
                    solution = (String) reader.getPrimitiveObject("solution");
                    message = (String) reader.getPrimitiveObject("message");
                    // error_message is consulted only when message is null. An empty message is
                    // kept as is and later replaced by the getMessage fallback.
                    if (null == message) {
                        message = (String) reader.getPrimitiveObject("error_message");
                    }
                }
            } catch (Exception e) {
                // Exceptions, such as a non-string value failing the cast, are logged and leave
                // earlier fields set.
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
