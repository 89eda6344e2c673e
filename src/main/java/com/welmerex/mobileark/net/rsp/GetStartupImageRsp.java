/*
 * Reads two image lists from the reply, "imageLists" and "defaultImageLists", into ImageInfo
 * objects typed 1 and 0, each with id, start and end time, URL and flat value. init does not check
 * isOK first. Each list has its own try, so a failure in one does not stop the other.
 */
package com.welmerex.mobileark.net.rsp;

import com.welmerex.mobileark.model.ImageInfo;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetStartupImageRsp extends BaseJsonResponseMsg {
	private ArrayList<ImageInfo> imageLists = new ArrayList<ImageInfo>();
	private ArrayList<ImageInfo> defaultImageLists = new ArrayList<ImageInfo>();

	public GetStartupImageRsp() {
		super();
		this.setMsgno(1071);
	}

	@Override
	public boolean isOK() {
		return "0".equals(this.resultcode);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		try {
			// If jso is null or the key is missing, the exception is swallowed before clear runs,
			// so the list keeps whatever it held.
			JSONArray imageInfos = jso.getJSONArray("imageLists");
			imageLists.clear();
			if (imageInfos != null) {
				try {
					// An entry that lacks any of the five keys ends the loop there; the entries
					// read before it stay in the list.
					for (int i = 0; i < imageInfos.length(); i++) {
						JSONObject object = (JSONObject) imageInfos
								.getJSONObject(i);
						ImageInfo imageInfo = new ImageInfo();
						imageInfo.setImageId(object.getString("idstr"));
						// Type 1 marks entries from "imageLists"; those from "defaultImageLists"
						// get type 0.
						imageInfo.setType(1);
						imageInfo.setStartTime(object.getString("startTime"));
						imageInfo.setEndTime(object.getString("endTime"));
						imageInfo.setImageUrl(object.getString("imageUrl"));
						imageInfo.setFlat(object.getString("flat"));
						imageLists.add(imageInfo);
					}
				} catch (JSONException e) {
				}
			}
		} catch (Exception e) {
		}

		try {
			JSONArray defaultImageInfos = jso.getJSONArray("defaultImageLists");
			defaultImageLists.clear();
			if (defaultImageInfos != null) {

				try {
					for (int i = 0; i < defaultImageInfos.length(); i++) {
						JSONObject object = (JSONObject) defaultImageInfos
								.getJSONObject(i);

						ImageInfo imageInfo = new ImageInfo();
						imageInfo.setImageId((object.getString("idstr")));
						imageInfo.setType(0);
						imageInfo.setStartTime(object.getString("startTime"));
						imageInfo.setEndTime(object.getString("endTime"));
						imageInfo.setImageUrl(object.getString("imageUrl"));
						imageInfo.setFlat(object.getString("flat"));
						defaultImageLists.add(imageInfo);
					}
				} catch (JSONException e) {
				}

			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the live list rather than a copy, so a caller's changes show up here.
	 */
	public ArrayList<ImageInfo> getImageList() {
		return imageLists;
	}
	
	public ArrayList<ImageInfo> getDefaultImageLists() {
		return defaultImageLists;
	}

}
