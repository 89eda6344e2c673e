/*
 * Reads the message-list reply into mWorkGroupMessageinfo and keeps code and message for the
 * caller to check.
 */
package com.welmerex.mos.workgroup.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.workgroup.model.WorkGroupMessageinfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the work-circle message list (mapps.wg.msg.list): code "100000" and "list", newest
 * first.
 */
public class GetWorkGroupMsgListResponse extends FhContactResponse {

	public List<WorkGroupMessageinfo> mWorkGroupMessageinfo = new ArrayList<WorkGroupMessageinfo>();
	private String message;

	@SuppressWarnings("unchecked")
	@Override
	public GetWorkGroupMsgListResponse parseReader(Reader reader) {
		code = (String) reader.getPrimitiveObject("code");
		message = (String) reader.getPrimitiveObject("message");
		if (reader.hasReturnField("list")) {
			// The list object from the Reader replaces the initial empty list instead of being
			// copied into it, so with no list field the empty list remains.
			mWorkGroupMessageinfo = (List<WorkGroupMessageinfo>) reader.getListObjects("list", null,
					WorkGroupMessageinfo.class);
		}
		return this;
	}

	@Override
	public String getMessage() {
		return message;
	}
}
