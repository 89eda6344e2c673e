/*
 * Reads the followed-circle reply. It loads userInfo into the shared person map and keeps the
 * circles in a private list exposed through getMyfollowWorkGroupinfos. Only list and userInfo are
 * read here.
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
 * Reply of the followed circles (mapps.wg.group.myfollow): code "100000", "list" of circles
 * (each marked followed) and "userInfo" of the people they name.
 */
public class GetGroupMyfollowAndRecommendResponse extends FhContactResponse {

	private ArrayList<WorkGroupinfo> mMyfollowWorkGroupinfos = new ArrayList<WorkGroupinfo>();
	private String message;

	@SuppressWarnings("unchecked")
	@Override
	public GetGroupMyfollowAndRecommendResponse parseReader(Reader reader) {
		code = (String) reader.getPrimitiveObject("code");
		message = (String) reader.getPrimitiveObject("message");
		if (reader.hasReturnField("userInfo")) {
			MAWorkGroupManager.getInstance().addPersoninfos(
					(List<WorkGroupPersoninfo>) reader.getListObjects("userInfo", null, WorkGroupPersoninfo.class));
		}
		if (reader.hasReturnField("list")) {
			// The decoded list is copied into a new ArrayList that replaces any earlier one rather
			// than appending; without a list field the list stays empty.
			mMyfollowWorkGroupinfos = new ArrayList<WorkGroupinfo>(
					(List<WorkGroupinfo>) reader.getListObjects("list", null, WorkGroupinfo.class));
			for (WorkGroupinfo g : mMyfollowWorkGroupinfos) {
				// Overrides whatever followed value the reply carried, "0" or absent, with "1".
				g.followed = "1";
			}
		}
		return this;
	}

	public ArrayList<WorkGroupinfo> getMyfollowWorkGroupinfos() {
		return mMyfollowWorkGroupinfos;
	}

	@Override
	public String getMessage() {
		return message;
	}
}
