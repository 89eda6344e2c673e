/*
 * Reads a result from a Reader into code and, on the error branch, into a solution and message.
 * getMessage replaces an empty message with a resource string, and getSolution returns the raw
 * solution, which may be null.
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
 * 取消置顶返回数据
 *
 */
public class GroupArticleUNTopResponse extends FhContactResponse{
	private String message;
    private String solution;

	/**
	 * 解析数据
	 *
	 * @param reader
	 * @return
	 * @see FhContactResponse#parseReader(Reader)
	 */
    @SuppressLint("NewApi")
	public GroupArticleUNTopResponse parseReader(Reader reader) {
        // A null reader is not an error here; the method just returns the empty response.
        if (null != reader) {
            try {
                code = (String) reader.getPrimitiveObject("code");
                // "100000" compared without case; a null or any other value takes the error
                // branch.
                if (!"100000".equalsIgnoreCase(code)) {
                    solution = (String) reader.getPrimitiveObject("solution");
                    message = (String) reader.getPrimitiveObject("message");
                    if (null == message) {
                        message = (String) reader.getPrimitiveObject("error_message");
                    }
                } 
            } catch (Exception e) {
                // Any exception during the reads is logged under this class name, and parsing
                // stops there.
                Log.e(this.getClass().getSimpleName() + ".parseReader(): "
                        + e.getMessage());
            }
        }
        return this;
    }

    @Override
    public String getMessage() {
        // Covers both null and empty messages, for example a reply whose message field is "".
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
