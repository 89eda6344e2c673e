/*
 * Produces the list of followed work groups and stores the user records that come with it, from
 * one of two sources. If the Reader names an existing, non-empty file under "mapps.wg.group.edit",
 * that file is streamed as JSON. Otherwise the Reader's own code, list and userInfo fields are
 * used. On both paths, people with a non-empty userid go into MAWorkGroupManager's shared person
 * map, and parsed people are saved through WorkGroupDB. getMyfollowWorkGroupinfos never returns
 * null, and getMessage falls back to a resource string.
 */
package com.welmerex.mos.workgroup.response;

import android.annotation.SuppressLint;
import android.util.JsonReader;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.database.WorkGroupDB;
import com.welmerex.mos.workgroup.model.WorkGroupPersoninfo;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.welmerex.pushsdk.utils.Log;
import com.welmerex.util.StringUtil;
import com.gzgas.mobileark.R;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 编辑已收藏小组返回数据
 * 
 */
public class GroupFollowEditResponse extends FhContactResponse {

	/**
	 * Stays null until a list is parsed; the getter swaps null for an empty list.
	 */
	private ArrayList<WorkGroupinfo> mMyfollowWorkGroupinfos;
	private String message;
	private String solution;

	@SuppressLint("NewApi")
	public GroupFollowEditResponse parseReader(Reader reader) {

		try {
			if (null != reader) {
				// The value is treated as a file path; when no such file exists, parsing falls
				// through to the Reader fields.
				String filePath = (String) reader
						.getPrimitiveObject("mapps.wg.group.edit");
				// Turns a null path into an empty one so that new File receives a non-null
				// argument.
				if (null == filePath) {
					filePath = "";
				}
				File file = new File(filePath);
				// Only an existing, non-empty file is streamed; an empty file is ignored in favour
				// of the Reader.
				if (file.exists() && file.length() > 0) {
					JsonReader jsonReader = new JsonReader(new FileReader(file));
					// The file must hold one top-level object. Its keys are matched without case,
					// and unknown keys are skipped.
					jsonReader.beginObject();
					while (jsonReader.hasNext()) {
						String name = jsonReader.nextName();
						// message and error_message share one field, so whichever comes later in
						// the file overwrites the other.
						if ("message".equalsIgnoreCase(name)
								|| "error_message".equalsIgnoreCase(name)) {
							message = jsonReader.nextString();
						} else if ("code".equalsIgnoreCase(name)) {
							code = jsonReader.nextString();
						} else if ("solution".equalsIgnoreCase(name)) {
							solution = jsonReader.nextString();
						} else if ("list".equalsIgnoreCase(name)) {
							// Expects a nested shape such as {"list":{"list":[...]}}; other keys
							// inside the outer list object are skipped.
							jsonReader.beginObject();
							while (jsonReader.hasNext()) {
								String name1 = jsonReader.nextName();
								if ("list".equalsIgnoreCase(name1)) {
									// A fresh list is created on each inner list key, so a second
									// one in the same object replaces the first.
									mMyfollowWorkGroupinfos = new ArrayList<WorkGroupinfo>();
									jsonReader.beginArray();
									while (jsonReader.hasNext()) {
										WorkGroupinfo workGroupinfo = new WorkGroupinfo();
										workGroupinfo.parseReader(jsonReader);
										// Every group read from the file is marked followed "1",
										// which the Reader path does not do.
										workGroupinfo.followed = "1";
										mMyfollowWorkGroupinfos
												.add(workGroupinfo);
									}
									jsonReader.endArray();
								} else {
									jsonReader.skipValue();
								}
							}
							jsonReader.endObject();
						} else if ("userInfo".equalsIgnoreCase(name)) {

							
							// Collects people for one batched database insert after the array
							// ends.
							ArrayList<WorkGroupPersoninfo> personlist = new ArrayList<WorkGroupPersoninfo>();
							jsonReader.beginArray();
							while (jsonReader.hasNext()) {
								WorkGroupPersoninfo personinfo = new WorkGroupPersoninfo();
								personinfo.parseReader(jsonReader);
								// Entries without a userid are left out of both the map and the
								// batch, and a repeated userid overwrites the earlier map entry.
								if (StringUtil.areNotEmpty(personinfo.userid)) {
									MAWorkGroupManager.getInstance()
											.getPersoninfoMap()
											.put(personinfo.userid, personinfo);
									personlist.add(personinfo);
								}
							}
							jsonReader.endArray();
							// Skips the database call when no usable person was found.
							if (personlist.size() > 0) {
								WorkGroupDB.getInstance().insertPersoninfos(
										personlist);
							}
						} else {
							// Unknown keys are skipped and logged at debug level with their name.
							jsonReader.skipValue();
							Log.d(this.getClass().getSimpleName()
									+ ".parseReader():  json skipValue == "
									+ name);
						}
					}
					// Ends the top-level object before closing, so the reader consumes the whole
					// document.
					jsonReader.endObject();
					jsonReader.close();

				} else {
					// Any code other than "100000", null included, stores only the error solution
					// and message.
					code = (String) reader.getPrimitiveObject("code");
					if (!"100000".equalsIgnoreCase(code)) {// 错误
						solution = (String) reader
								.getPrimitiveObject("solution");
						message = (String) reader.getPrimitiveObject("message");
						if (null == message) {
							message = (String) reader
									.getPrimitiveObject("error_message");
						}
					} else {// 正确

						// Uses the same nested list and list path as the file branch.
						if (reader.hasReturnField("list")) {
							mMyfollowWorkGroupinfos = (ArrayList<WorkGroupinfo>) reader
									.getListObjects("list", "list",
											WorkGroupinfo.class);
						}

						if (reader.hasReturnField("userInfo")) {
							List<WorkGroupPersoninfo> personlist = (List<WorkGroupPersoninfo>) reader
									.getListObjects("userInfo", "userInfo",
											WorkGroupPersoninfo.class);
							// Only the map is filtered by userid here; the whole list, including
							// entries with an empty userid, goes to insertPersoninfos.
							if (null != personlist) {
								WorkGroupPersoninfo personinfo = null;
								for (int i = 0; i < personlist.size(); i++) {
									personinfo = personlist.get(i);
									if (StringUtil
											.areNotEmpty(personinfo.userid)) {
										MAWorkGroupManager
												.getInstance()
												.getPersoninfoMap()
												.put(personinfo.userid,
														personinfo);
									}
								}
								WorkGroupDB.getInstance().insertPersoninfos(
										(ArrayList<WorkGroupPersoninfo>) personlist);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception is logged, and state set before it is kept; for example, groups read
			// before a failing userInfo entry remain available.
			Log.e(this.getClass().getSimpleName() + ".parseReader(): "
					+ e.getMessage());
		}
		return this;
	}

	/**
	 * 获取自己关注的小组列表信息
	 * 
	 * @return
	 */
	public ArrayList<WorkGroupinfo> getMyfollowWorkGroupinfos() {
		// Returns an empty list rather than null, and caches it so repeated calls return the same
		// list.
		if (mMyfollowWorkGroupinfos == null) {
			mMyfollowWorkGroupinfos = new ArrayList<WorkGroupinfo>();
		}
		return mMyfollowWorkGroupinfos;
	}

	public String getMessage() {
		// A null or empty message is replaced with a resource string, which is stored for later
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
