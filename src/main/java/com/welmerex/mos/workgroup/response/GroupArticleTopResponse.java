/*
 * Reads a request result from a Reader. Only the error path stores extra data: the solution and
 * the message, taken when code is anything but "100000". getMessage returns a resource fallback
 * when that message is empty.
 */
package com.welmerex.mos.workgroup.response;

import android.annotation.SuppressLint;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;
import com.welmerex.util.StringUtil;
import com.gzgas.mobileark.R;

public class GroupArticleTopResponse extends FhContactResponse {

	private String message;
    private String solution;
	
	/**
	 * 解析数据
	  * @param reader
	  * @return 
	  * @see com.welmerex.mos.connect.FhContactResponse#parseReader(com.welmerex.mos.connect.mapping.Reader)
	 */
    @SuppressLint("NewApi")
	public GroupArticleTopResponse parseReader(Reader reader) {
        if (null != reader) {
            try {
                code = (String) reader.getPrimitiveObject("code");
                // A null or any other code counts as an error here; the "100000" case keeps only
                // the code read above.
                if (!"100000".equalsIgnoreCase(code)) {
                    solution = (String) reader.getPrimitiveObject("solution");
                    message = (String) reader.getPrimitiveObject("message");
                    if (null == message) {
                        message = (String) reader.getPrimitiveObject("error_message");
                    }
                } 
            } catch (Exception e) {
                Log.e(this.getClass().getSimpleName() + ".parseReader(): "
                        + e.getMessage());
            }
        }
        // Returns this even when the reader was null, so callers can chain getMessage or
        // getSolution.
        return this;
    }

    @Override
    public String getMessage() {
        // The fallback is stored back in message, so later calls skip the resource lookup and
        // return the same text.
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
