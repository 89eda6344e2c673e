/*
 * Reads one reply into two independent lists, groups and members, either of which stays empty when
 * its field is absent. It also loads userInfo into the shared person map so that ids inside the
 * circles resolve to people. Both lists are appended to, so calling parseReader twice on one
 * response doubles them.
 */
package com.welmerex.mos.workgroup.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupPersoninfo;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of a circle list (recommended, search) or of a circle's members: code "100000", "list"
 * of circles, "members" of people, "userInfo" of the people named.
 */
public class GetGroupListResponse extends FhContactResponse {

	public ArrayList<WorkGroupinfo> groups = new ArrayList<WorkGroupinfo>();
	public ArrayList<WorkGroupPersoninfo> members = new ArrayList<WorkGroupPersoninfo>();
	private String message;

	@SuppressWarnings("unchecked")
	@Override
	public GetGroupListResponse parseReader(Reader reader) {
		// code and message are read whatever the outcome, and both stay null when the reply lacks
		// them; getMessage returns this message.
		code = (String) reader.getPrimitiveObject("code");
		message = (String) reader.getPrimitiveObject("message");
		if (reader.hasReturnField("userInfo")) {
			MAWorkGroupManager.getInstance().addPersoninfos(
					(List<WorkGroupPersoninfo>) reader.getListObjects("userInfo", null, WorkGroupPersoninfo.class));
		}
		if (reader.hasReturnField("list")) {
			groups.addAll((List<WorkGroupinfo>) reader.getListObjects("list", null, WorkGroupinfo.class));
		}
		if (reader.hasReturnField("members")) {
			members.addAll((List<WorkGroupPersoninfo>) reader.getListObjects("members", null, WorkGroupPersoninfo.class));
		}
		return this;
	}

	@Override
	public String getMessage() {
		return message;
	}
}
