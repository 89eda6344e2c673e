/*
 * Bridges the device's contacts and contact groups to JavaScript pages. Each exposed method reads
 * an optional JSON options object and a callback id from its string parameters, stores that id
 * with setFunction under a fixed name, and calls FHVcardUtil to read or change contacts. It then
 * answers through callBackName under the same name with a JSON object whose "code" is 0 or -1.
 * selectSystemContact works differently: it registers this component with the page manager for an
 * activity result, then opens the system picker. handleActivityResult later matches the stored
 * request code and reports the picked row.
 */
package com.welmerex.sprite.sdk.component.singleton;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.welmerex.sprite.sdk.annotation.JavaScriptMethod;
import com.welmerex.sprite.sdk.common.IFHActivityResultListener;
import com.welmerex.sprite.sdk.engine.FHApplicationInfoManager;
import com.welmerex.sprite.sdk.engine.FHPageManager;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;
import com.welmerex.sprite.sdk.utils.FHContactUtil.FHVcardUtil;
import com.welmerex.sprite.sdk.utils.FHContactUtil.FHVcardUtil.PhoneVcardGroup;
import com.welmerex.sprite.sdk.utils.FHContactUtil.FHVcardUtil.PhoneVcards;
import com.welmerex.sprite.sdk.utils.FHJsonUtil;
import com.welmerex.sprite.sdk.utils.Log;
import com.welmerex.sprite.v8.ParamObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FHContactComponent extends FHSingletonComponent implements IFHActivityResultListener {

	/**
	 * Each constant is the name one method passes both to setFunction and to callBackName, so the
	 * callback id stored for a call is found again when its result is sent.
	 */
	private static final String GetBasicVcardsCallBackFun="GetBasicVcards";
	private static final String GetVcardsCallBackFun="GetVcards";
	private static final String GetVcardByIdCallBackFun="GetVcardById";
	private static final String GetVcardByNameCallBackFun="GetVcardByName";
	private static final String AddVcardCallBackFun="AddVcard";
	private static final String DeleteVcardCallBackFun="DeleteVcard";
	private static final String MoveVcardCallBackFun="MoveVcard";
	private static final String UpdateVcardCallBackFun="UpdateVcard";
	private static final String GetGroupsCallBackFun="GetGroups";
	private static final String GetGroupByIdCallBackFun="GetGroupById";
	private static final String AddGroupCallBackFun="AddGroup";
	private static final String DeleteGroupCallBackFun="DeleteGroup";
	private static final String UpdateGroupCallBackFun="UpdateGroup";
	
	/**
	 * Taken from the page instance when the component is built; it launches the picker and
	 * supplies the content resolver for reading the picked row.
	 */
	private  Activity mActivity;
	/**
	 * Set anew on every selectSystemContact call, so handleActivityResult answers only for the
	 * most recent pick.
	 */
	private int mPickContactRequestCode;
	/**
	 * Serves both as the exposed JavaScript function name and as the callback name under which the
	 * pick result is sent.
	 */
	private static final String FUNCTION_SELECT_SYSTEM_CONTACT="selectSystemContact";
	
	public FHContactComponent(FHJScriptInstance scriptInstance) {
		super(scriptInstance);
		mActivity = scriptInstance.pageInstance.activity;
	}
	
	@JavaScriptMethod(jsFunctionName = "getBasicVcards")
	public void getBasicVcards(String params[]) {
		JSONObject jsonData = null;
		int functionId = -1;
		// With two or more parameters, params[0] is the JSON options and params[1] the callback
		// id. Otherwise params[0] is the callback id and jsonData stays null. For example,
		// ["{\"groupId\":\"3\"}", "7"] gives groupId "3" and callback 7.
		if (params.length > 1) {
			jsonData = getParamJson(params, 0);
			functionId = getParamInt(params, 1);
		}else{
			functionId = getParamInt(params, 0);
		}
		
		String groupID=null;
		try {
			groupID=FHJsonUtil.getString(jsonData, "groupId");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A negative id, including the default -1, skips registration.
		if (functionId>=0) {
			setFunction(GetBasicVcardsCallBackFun, functionId);
		}
		ArrayList<PhoneVcards> conts;
		// A missing, empty or "undefined" (in any case) groupId lists every contact. Any other
		// value filters by that group.
		if (groupID==null||groupID.length()<=0||groupID.equalsIgnoreCase("undefined")) {
			conts=FHVcardUtil.getVcardsBasic(scriptInstance.getActivity());
		}else{
			// The only difference from the matching call in getVcards is the false flag.
			conts = FHVcardUtil.getVcardsByGroupId(
							scriptInstance.getActivity(), groupID, false);
		}
		try {
			PhoneVcards pv=null;
			int Count=conts.size();
			JSONArray datas=new JSONArray();
			for (int i = 0; i < Count; i++) {
				pv=conts.get(i);
				JSONObject jsonObject=new JSONObject();
				String id=pv.id;
				String name=pv.name_;
				String mobile=pv.mobile_;
				// Only id, groupId, name and mobile are sent here; getVcards adds the remaining
				// fields.
				jsonObject.put("id",id);
				jsonObject.put("groupId", pv.groupId);
				jsonObject.put("name",name);
				jsonObject.put("mobile",mobile);
				datas.put(jsonObject);
			}
			JSONObject v8Object = new JSONObject();
			try {
				if (datas == null) {
					v8Object.put("code", -1);
				}else {
					v8Object.put("code", 0);
					v8Object.put("datas", datas);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			callBackName(GetBasicVcardsCallBackFun, new ParamObject(v8Object));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@JavaScriptMethod(jsFunctionName = "getVcards")
	public void getVcards(String params[]) {
		JSONObject jsonData = null;
		int functionId = -1;
		if (params.length > 1) {
			jsonData = getParamJson(params, 0);
			functionId = getParamInt(params, 1);
		}else{
			functionId = getParamInt(params, 0);
		}
		
		String groupID=null;
		try {
			groupID=FHJsonUtil.getString(jsonData, "groupId");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (functionId>=0) {
			setFunction(GetVcardsCallBackFun, functionId);
		}
		ArrayList<PhoneVcards> conts;
		// Same group rule as getBasicVcards, but the calls fetch full records; the group call
		// passes true.
		if (groupID==null||groupID.length()<=0||groupID.equalsIgnoreCase("undefined")) {
			conts=FHVcardUtil.getVcards(scriptInstance.getActivity());
		}else{
			conts = FHVcardUtil.getVcardsByGroupId(
						scriptInstance.getActivity(), groupID, true);
		}
		try {
			PhoneVcards pv=null;
			int Count=conts.size();
			JSONArray datas=new JSONArray();
			for (int i = 0; i < Count; i++) {
				pv=conts.get(i);
				JSONObject jsonObject=new JSONObject();
				String id=pv.id;
				// The group id sent back is the one requested, not the record's own. org.json's
				// put drops a key whose value is null, so with no group filter the records carry
				// no "groupId" key.
				String groupId=groupID;
				String groupName=pv.groupName;
				
				String name=pv.name_;
				String mobile=pv.mobile_;
				String company=pv.company_;
				String birthday=pv.birthday_;
				String address=pv.homeAddress_;
				String note=pv.note;
				
				// Every phone type goes into a single object keyed by type, which becomes the only
				// element of "phones"; "emails" is built the same way below.
				ArrayList<Object> phones=new ArrayList<Object>();
				JSONObject phone=new JSONObject();
				
				String custom=pv.custom_;
				// The "home" phone key is filled from the phone_ field.
				String home=pv.phone_;
				String work=pv.work_;
				String faxWork=pv.faxwork_;
				String faxHome=pv.faxhome_;
				String pager=pv.pager_;
				String other=pv.otherPhone_;
				
				phone.put("custom",custom);
				phone.put("home",home);
				phone.put("work",work);
				phone.put("faxWork",faxWork);
				phone.put("faxHome",faxHome);
				phone.put("pager",pager);
				phone.put("other",other);
				
				phones.add(phone);
				
				
				ArrayList<Object> emails=new ArrayList<Object>();
				JSONObject email=new JSONObject();
				
				
				String customEmail=pv.customEmail_;
				String homeEmail=pv.homeEmail_;
				String workEmail=pv.workEmail_;
				String otherEmail=pv.otherEmail_;
				
				email.put("custom",customEmail);
				email.put("home",homeEmail);
				email.put("work",workEmail);
				email.put("other",otherEmail);
				
				emails.add(email);
				
				//TODO 是否还需要S_Brith_Month、S_Brith_Day、S_Brith_Year
				
				jsonObject.put("id",id);
				jsonObject.put("groupId",groupId);
				jsonObject.put("groupName",groupName);
				
				jsonObject.put("name",name);
				jsonObject.put("mobile",mobile);
				jsonObject.put("company",company);
				jsonObject.put("birthday",birthday);
				// "address" comes from the home address field only.
				jsonObject.put("address",address);
				jsonObject.put("note",note);
				
				jsonObject.put("phones",phones);
				jsonObject.put("emails",emails);
				
				datas.put(jsonObject);
			}
			JSONObject v8Object = new JSONObject();
			try {
				if (datas == null) {
					v8Object.put("code", -1);
				}else {
					v8Object.put("code", 0);
					v8Object.put("datas", datas);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			callBackName(GetVcardsCallBackFun, new ParamObject(v8Object));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@JavaScriptMethod(jsFunctionName = "getVcardById")
	public void getVcardById(String params[]) {
		JSONObject jsonData = null;
		int functionId = -1;
		if (params.length > 1) {
			jsonData = getParamJson(params, 0);
			functionId = getParamInt(params, 1);
		}else{
			functionId = getParamInt(params, 0);
		}
		
		String groupID=null;
		try {
			// The contact id is read from the "id" key, although it is held in a variable named
			// groupID.
			groupID=FHJsonUtil.getString(jsonData, "id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (functionId>=0) {
			setFunction(GetVcardByIdCallBackFun, functionId);
		}
		PhoneVcards pv=FHVcardUtil.getVcardByid(scriptInstance.getActivity(), groupID);
		try {
			JSONObject data=new JSONObject();
			
			// The id sent back is the requested id rather than a value read from the record.
			String id=groupID;
			String groupId=pv.groupId;
			String groupName=pv.groupName;
			
			String name=pv.name_;
			String mobile=pv.mobile_;
			String company=pv.company_;
			String birthday=pv.birthday_;
			String address=pv.homeAddress_;
			String note=pv.note;
			
			// Phones and emails are each one object wrapped in a single-element array, the same
			// shape addVcard reads.
			JSONArray phones=new JSONArray();
			JSONObject phone=new JSONObject();
			
			String custom=pv.custom_;
			String home=pv.phone_;
			String work=pv.work_;
			String faxWork=pv.faxwork_;
			String faxHome=pv.faxhome_;
			String pager=pv.pager_;
			String other=pv.otherPhone_;
			
			phone.put("custom",custom);
			phone.put("home",home);
			phone.put("work",work);
			phone.put("faxWork",faxWork);
			phone.put("faxHome",faxHome);
			phone.put("pager",pager);
			phone.put("other",other);
			
			phones.put(phone);
			
			
			JSONArray emails=new JSONArray();
			JSONObject email=new JSONObject();
			
			
			String customEmail=pv.customEmail_;
			String homeEmail=pv.homeEmail_;
			String workEmail=pv.workEmail_;
			String otherEmail=pv.otherEmail_;
			
			email.put("custom",customEmail);
			email.put("home",homeEmail);
			email.put("work",workEmail);
			email.put("other",otherEmail);
			
			emails.put(email);
			
			//TODO 是否还需要S_Brith_Month、S_Brith_Day、S_Brith_Year
			
			data.put("id",id);
			data.put("groupId",groupId);
			data.put("groupName",groupName);
			
			data.put("name",name);
			data.put("mobile",mobile);
			data.put("company",company);
			data.put("birthday",birthday);
			data.put("address",address);
			data.put("note",note);
			
			data.put("phones",phones);
			data.put("emails",emails);
			
			JSONObject v8Object = new JSONObject();
			try {
				if (data == null) {
					v8Object.put("code", -1);
				}else {
					v8Object.put("code", 0);
					v8Object.put("data", data);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			callBackName(GetVcardByIdCallBackFun, new ParamObject(v8Object));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Searches by the "name" option. Every result reports "name" as the stored name of that
	 * contact.
	 */
	@JavaScriptMethod(jsFunctionName = "getVcardsByName")
	public void getVcardsByName(String params[]) {
		JSONObject jsonData = null;
		int functionId = -1;
		if (params.length > 1) {
			jsonData = getParamJson(params, 0);
			functionId = getParamInt(params, 1);
		}else{
			functionId = getParamInt(params, 0);
		}
		
		String searchKey=null;
		try {
			searchKey=FHJsonUtil.getString(jsonData, "name");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (functionId>=0) {
			setFunction(GetVcardByNameCallBackFun, functionId);
		}
		// Whatever matching FHVcardUtil applies to the search key decides which contacts come
		// back; this method only serializes them.
		ArrayList<PhoneVcards> conts=FHVcardUtil.getVcardByName(scriptInstance.getActivity(), searchKey);
		
		try {
			PhoneVcards pv=null;
			int Count=conts.size();
			JSONArray datas=new JSONArray();
			for (int i = 0; i < Count; i++) {
				pv=conts.get(i);
				JSONObject data=new JSONObject();
				String id=pv.id;
				String groupId=pv.groupId;
				String groupName=pv.groupName;
				
				String mobile=pv.mobile_;
				String company=pv.company_;
				String birthday=pv.birthday_;
				String address=pv.homeAddress_;
				String note=pv.note;
				
				JSONArray phones=new JSONArray();
				JSONObject phone=new JSONObject();
				
				String custom=pv.custom_;
				String home=pv.phone_;
				String work=pv.work_;
				String faxWork=pv.faxwork_;
				String faxHome=pv.faxhome_;
				String pager=pv.pager_;
				String other=pv.otherPhone_;
				
				phone.put("custom",custom);
				phone.put("home",home);
				phone.put("work",work);
				phone.put("faxWork",faxWork);
				phone.put("faxHome",faxHome);
				phone.put("pager",pager);
				phone.put("other",other);
				
				phones.put(phone);
				
				
				JSONArray emails=new JSONArray();
				JSONObject email=new JSONObject();
				
				
				String customEmail=pv.customEmail_;
				String homeEmail=pv.homeEmail_;
				String workEmail=pv.workEmail_;
				String otherEmail=pv.otherEmail_;
				
				email.put("custom",customEmail);
				email.put("home",homeEmail);
				email.put("work",workEmail);
				email.put("other",otherEmail);
				
				emails.put(email);
				
				//TODO 是否还需要S_Brith_Month、S_Brith_Day、S_Brith_Year
				
				data.put("id",id);
				data.put("groupId",groupId);
				data.put("groupName",groupName);
				
				data.put("name",pv.name_);
				data.put("mobile",mobile);
				data.put("company",company);
				data.put("birthday",birthday);
				data.put("address",address);
				data.put("note",note);
				
				data.put("phones",phones);
				data.put("emails",emails);
				
				datas.put(data);
			}
			JSONObject v8Object = new JSONObject();
			try {
				if (datas == null) {
					v8Object.put("code", -1);
				}else {
					v8Object.put("code", 0);
					v8Object.put("datas", datas);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			callBackName(GetVcardByNameCallBackFun, new ParamObject(v8Object));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	
	/**
	 * Creates a contact from the JSON options and, on success, returns its new id. The "phones"
	 * and "emails" arrays hold one object keyed by type, as the read methods give them.
	 */
	@JavaScriptMethod(jsFunctionName = "addVcard")
	public void addVcard(String params[]) {
		JSONObject jsonData = null;
		int functionId = -1;
		if (params.length > 1) {
			jsonData = getParamJson(params, 0);
			functionId = getParamInt(params, 1);
		}else{
			functionId = getParamInt(params, 0);
		}
		
		// Stays false unless the insert runs and reports success, so a call without options
		// answers with code -1.
		boolean success=false;
		String groupID=null;
		
		JSONArray phones=new JSONArray();
		JSONArray emails=new JSONArray();
		
		PhoneVcards addV=new PhoneVcards();
		
		try {
			if (jsonData!=null) {
				
				addV.name_=FHJsonUtil.getString(jsonData, "name");
				// A name is required; without one the method returns before any callback is sent.
				if (addV.name_==null) {
					return;
				}
				
				// The group id is stored both on the record and in groupID, which is passed
				// separately to insertVcardToGroup.
				groupID=addV.groupId=FHJsonUtil.getString(jsonData, "groupId");
				
				addV.mobile_=FHJsonUtil.getString(jsonData, "mobile");
				addV.company_=FHJsonUtil.getString(jsonData, "company");
				
				addV.birthday_=FHJsonUtil.getString(jsonData, "birthday");
				addV.homeAddress_=FHJsonUtil.getString(jsonData, "address");
				
				
				// The custom phone is read from the key "custom_"; a "custom" key inside "phones",
				// the one updateVcard reads, takes its place.
				addV.custom_=FHJsonUtil.getString(jsonData, "custom_");
				
				addV.note=FHJsonUtil.getString(jsonData, "note");
				
				 phones=FHJsonUtil.getJSONArray(jsonData, "phones");
				 emails=FHJsonUtil.getJSONArray(jsonData, "emails");
				// Only the first element of each array is read; any further elements are ignored.
				JSONObject phone=FHJsonUtil.getJSONObject(phones, 0);
				JSONObject email=FHJsonUtil.getJSONObject(emails, 0);
				if (phone!=null) {
					addV.custom_=FHJsonUtil.getString(phone, "custom", addV.custom_);
					addV.phone_=FHJsonUtil.getString(phone, "home");
					addV.work_=FHJsonUtil.getString(phone, "work");
					addV.faxwork_=FHJsonUtil.getString(phone, "faxWork");
					addV.faxhome_=FHJsonUtil.getString(phone, "faxHome");
					addV.pager_=FHJsonUtil.getString(phone, "pager");
					addV.otherPhone_=FHJsonUtil.getString(phone, "other");
				}
				if (email!=null) {
					addV.customEmail_=FHJsonUtil.getString(email, "custom");
					addV.homeEmail_=FHJsonUtil.getString(email, "home");
					addV.workEmail_=FHJsonUtil.getString(email, "work");
					addV.otherEmail_=FHJsonUtil.getString(email, "other");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The insert runs whenever options were given, even if a read above threw partway; the
		// fields set before the exception are kept.
		if (jsonData!=null) {
			success=FHVcardUtil.insertVcardToGroup(scriptInstance.getActivity(), addV, groupID);
		}
		if (functionId>=0) {
			setFunction(AddVcardCallBackFun, functionId);
		}
		JSONObject v8Object = new JSONObject();
		try {
			if (!success) {
				v8Object.put("code", -1);
			}else {
				v8Object.put("code", 0);
				// The id reported is whatever addV.id holds after insertVcardToGroup returns.
				String id=addV.id;
				v8Object.put("id", addV.id);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callBackName(AddVcardCallBackFun, new ParamObject(v8Object));
	}
	
	@JavaScriptMethod(jsFunctionName = "deleteVcard")
	public void deleteVcard(String params[]) {
		boolean isSuccess=false;
		JSONObject jsonData = null;
		int functionId = -1;
		if (params.length > 1) {
			jsonData = getParamJson(params, 0);
			functionId = getParamInt(params, 1);
		}else{
			functionId = getParamInt(params, 0);
		}
		
		String contactID=null;
		// Without options no delete is attempted and the callback gets code -1.
		if (jsonData!=null) {
			
			try {
				contactID=FHJsonUtil.getString(jsonData, "id");
				if (contactID==null) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The result code mirrors the boolean returned by deleteVcardByid.
			isSuccess=FHVcardUtil.deleteVcardByid(scriptInstance.getActivity(), contactID);
		}
		if (functionId>=0) {
			setFunction(DeleteVcardCallBackFun, functionId);
		}
		JSONObject v8Object = new JSONObject();
		try {
			if (!isSuccess) {
				v8Object.put("code", -1);
			}else {
				v8Object.put("code", 0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callBackName(DeleteVcardCallBackFun, new ParamObject(v8Object));
	}
	
	@JavaScriptMethod(jsFunctionName = "updateVcard")
	public void updateVcard(String params[]) {
		boolean isSuccess=false;
		JSONObject jsonData = null;
		int functionId = -1;
		if (params.length > 1) {
			jsonData = getParamJson(params, 0);
			functionId = getParamInt(params, 1);
		}else{
			functionId = getParamInt(params, 0);
		}
		
		if (jsonData!=null) {
			PhoneVcards pv=new PhoneVcards();
			// TextUtils.isEmpty treats both null and "" as missing, so either one ends the call
			// without a callback.
			String id=FHJsonUtil.getString(jsonData, "id");
			if (TextUtils.isEmpty(id)) {
				return;
			}
			pv.id=id;
			pv.name_=FHJsonUtil.getString(jsonData, "name");
			pv.groupId=FHJsonUtil.getString(jsonData, "groupId");
			pv.mobile_=FHJsonUtil.getString(jsonData, "mobile");
			pv.company_=FHJsonUtil.getString(jsonData, "company");
			pv.birthday_=FHJsonUtil.getString(jsonData, "birthday");
			pv.homeAddress_=FHJsonUtil.getString(jsonData, "address");
			pv.note=FHJsonUtil.getString(jsonData, "note");
			// Unlike addVcard, "phones" and "emails" are read here as plain objects, for example
			// {"id":"12","phones":{"home":"555"}}. Keys that are absent leave the matching fields
			// null on pv.
			JSONObject phones=FHJsonUtil.getJSONObject(jsonData, "phones");
			JSONObject emails=FHJsonUtil.getJSONObject(jsonData, "emails");
			if (phones!=null) {
				pv.custom_=FHJsonUtil.getString(phones, "custom");
				pv.phone_=FHJsonUtil.getString(phones, "home");
				pv.work_=FHJsonUtil.getString(phones, "work");
				pv.faxwork_=FHJsonUtil.getString(phones, "faxWork");
				pv.faxhome_=FHJsonUtil.getString(phones, "faxHome");
				pv.pager_=FHJsonUtil.getString(phones, "pager");
				pv.otherPhone_=FHJsonUtil.getString(phones, "other");
			}
			if (emails!=null) {
				pv.customEmail_=FHJsonUtil.getString(emails, "custom");
				pv.homeEmail_=FHJsonUtil.getString(emails, "home");
				pv.workEmail_=FHJsonUtil.getString(emails, "work");
				pv.otherEmail_=FHJsonUtil.getString(emails, "other");
			}
			// The whole pv record, including its null fields, is handed to
			// FHVcardUtil.updateVcard, which decides how each field is applied.
			isSuccess=FHVcardUtil.updateVcard(scriptInstance.getActivity(), pv);
		}
		if (functionId>=0) {
			setFunction(UpdateVcardCallBackFun, functionId);
		}
		JSONObject v8Object = new JSONObject();
		try {
			if (!isSuccess) {
				v8Object.put("code", -1);
			}else {
				v8Object.put("code", 0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callBackName(UpdateVcardCallBackFun, new ParamObject(v8Object));
	}
	
	@JavaScriptMethod(jsFunctionName = "moveVcard")
	public void moveVcard(String params[]) {
		boolean isSuccess=false;
		JSONObject jsonData = null;
		int functionId = -1;
		if (params.length > 1) {
			jsonData = getParamJson(params, 0);
			functionId = getParamInt(params, 1);
		}else{
			functionId = getParamInt(params, 0);
		}
		
		String contactID=null;
		String groupID=null;
		if (jsonData!=null) {
			try {
				contactID=FHJsonUtil.getString(jsonData, "id");
				groupID=FHJsonUtil.getString(jsonData, "groupId");
				if (contactID==null||groupID==null) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The full record is loaded by id first, because moveVCardToGroup takes a record
			// rather than an id.
			PhoneVcards pv=FHVcardUtil.getVcardByid(scriptInstance.getActivity(), contactID);
			isSuccess=FHVcardUtil.moveVCardToGroup(scriptInstance.getActivity(), pv, groupID);
		}
		if (functionId>=0) {
			setFunction(MoveVcardCallBackFun, functionId);
		}
		JSONObject v8Object = new JSONObject();
		try {
			if (!isSuccess) {
				v8Object.put("code", -1);
			}else {
				v8Object.put("code", 0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callBackName(MoveVcardCallBackFun, new ParamObject(v8Object));
	}
	
	
	@JavaScriptMethod(jsFunctionName = "getGroups")
	public void getGroups(String params[]) {
		// This call takes no options, so params[0] is always the callback id.
		int functionId = getParamInt(params, 0);
		
		JSONArray datas=new JSONArray();
		
		try {
			ArrayList<PhoneVcardGroup> conts=FHVcardUtil.getVcardGroups(scriptInstance.getActivity());
			int count=conts.size();
			for (int i = 0; i < count; i++) {
				PhoneVcardGroup pv=conts.get(i);
				JSONObject data=new JSONObject();
				data.put("groupId",pv.id_);
				data.put("groupName",pv.name_);
				// groupType 0 marks a system group and 1 a user group; addGroup and updateGroup
				// use the same numbering.
				if (pv.isSystem) {
					data.put("groupType",0);
				}else {
					data.put("groupType",1);
				}
				datas.put(data);
			}
		} catch (Exception e) {
			// A failure is only logged. The groups added before it are still sent with code 0.
			Log.e("FHContactComponent", "jsFunction_getGroups()"+e.getMessage());
		}
		if (functionId>=0) {
			setFunction(GetGroupsCallBackFun, functionId);
		}
		JSONObject v8Object = new JSONObject();
		try {
			if (datas == null) {
				v8Object.put("code", -1);
			}else {
				v8Object.put("code", 0);
				v8Object.put("datas", datas);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callBackName(GetGroupsCallBackFun, new ParamObject(v8Object));
	}
	
	@JavaScriptMethod(jsFunctionName = "getGroupById")
	public void getGroupById(String params[]) {
		JSONObject jsonData = null;
		int functionId = -1;
		if (params.length > 1) {
			jsonData = getParamJson(params, 0);
			functionId = getParamInt(params, 1);
		}else{
			functionId = getParamInt(params, 0);
		}
		String groupId=null;
		// Starts as an empty object, so an unmatched id is answered with code 0 and an empty
		// "data".
		JSONObject data=new JSONObject();
		if (jsonData!=null) {
			try {
				 groupId=FHJsonUtil.getString(jsonData, "groupId");;
				if (groupId==null) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				ArrayList<PhoneVcardGroup> conts=FHVcardUtil.getVcardGroups(scriptInstance.getActivity());
				int count=conts.size();
				// Linear scan over all groups. If several groups share the id, the last match
				// overwrites the earlier ones.
				for (int i = 0; i < count; i++) {
					PhoneVcardGroup pv=conts.get(i);
					if (pv.id_.equals(groupId)) {
						data.put("groupId",pv.id_);
						data.put("groupName",pv.name_);
						if (pv.isSystem) {
							data.put("groupType",0);
						}else {
							data.put("groupType",1);
						}
					}
				}
			} catch (Exception e) {
				Log.e("FHContactComponent", "jsFunction_getGroupById() "+e.getMessage());
			}
		}
		if (functionId>=0) {
			setFunction(GetGroupByIdCallBackFun, functionId);
		}
		JSONObject v8Object = new JSONObject();
		try {
			if (data == null) {
				v8Object.put("code", -1);
			}else {
				v8Object.put("code", 0);
				v8Object.put("data", data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callBackName(GetGroupByIdCallBackFun, new ParamObject(v8Object));
	}
	
	@JavaScriptMethod(jsFunctionName = "addGroup")
	public void addGroup(String params[]) {
		JSONObject jsonData = null;
		int functionId = -1;
		if (params.length > 1) {
			jsonData = getParamJson(params, 0);
			functionId = getParamInt(params, 1);
		}else{
			functionId = getParamInt(params, 0);
		}
		
		String groupName=null;
		// Defaults to a user group (1).
		int groupType=1;
		String groupId=null;
		if (jsonData!=null) {
			try {
				groupName=FHJsonUtil.getString(jsonData, "groupName");
				// The third argument is the value used when "groupType" is absent.
				groupType=FHJsonUtil.getInt(jsonData, "groupType",1);
				if (TextUtils.isEmpty(groupName)) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// String.valueOf turns the returned id into text, for example 42 becomes "42". It
			// never yields null, so code 0 follows whenever an insert was attempted.
			groupId=String.valueOf(FHVcardUtil.InsertVcardGroup(scriptInstance.getActivity(), groupName, groupType));
		}
		if (functionId>=0) {
			setFunction(AddGroupCallBackFun, functionId);
		}
		JSONObject v8Object = new JSONObject();
		try {
			// groupId is null only when no options object arrived.
			if (groupId == null) {
				v8Object.put("code", -1);
			}else {
				v8Object.put("code", 0);
				v8Object.put("groupId", groupId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callBackName(AddGroupCallBackFun, new ParamObject(v8Object));
	}
	
	@JavaScriptMethod(jsFunctionName = "deleteGroup")
	public void deleteGroup(String params[]) {
		boolean isSuccess=false;
		JSONObject jsonData = null;
		int functionId = -1;
		if (params.length > 1) {
			jsonData = getParamJson(params, 0);
			functionId = getParamInt(params, 1);
		}else{
			functionId = getParamInt(params, 0);
		}
		
		String groupID=null;
		if (jsonData!=null) {
			try {
				groupID=FHJsonUtil.getString(jsonData, "groupId");
				if (groupID==null) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The result code mirrors the boolean returned by deleteVcardGroupById.
			isSuccess=FHVcardUtil.deleteVcardGroupById(scriptInstance.getActivity(), groupID);
		}
		if (functionId>=0) {
			setFunction(DeleteGroupCallBackFun, functionId);
		}
		JSONObject v8Object = new JSONObject();
		try {
			if (!isSuccess) {
				v8Object.put("code", -1);
			}else {
				v8Object.put("code", 0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callBackName(DeleteGroupCallBackFun, new ParamObject(v8Object));
	}
	
	
	@JavaScriptMethod(jsFunctionName = "updateGroup")
	public void updateGroup(String params[]) {
		boolean isSuccess=false;
		JSONObject jsonData = null;
		int functionId = -1;
		if (params.length > 1) {
			jsonData = getParamJson(params, 0);
			functionId = getParamInt(params, 1);
		}else{
			functionId = getParamInt(params, 0);
		}
		
		String groupID=null;;
		String groupName=null;
		// Holds -1 until the value is read from the options.
		int groupType=-1;
		if (jsonData!=null) {
			try {
				groupID=FHJsonUtil.getString(jsonData, "groupId");
				groupName=FHJsonUtil.getString(jsonData, "groupName");
				groupType=FHJsonUtil.getInt(jsonData, "groupType");
				if (groupID==null) {
					return;
				}
				// Every value other than 0 is stored as 1, for example 2 becomes 1 and 0 stays 0.
				if (groupType!=0) {//只有0是系统自带
					groupType=1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// groupName may be null here if the options carry no "groupName".
			isSuccess=FHVcardUtil.updateVcardGroupById(scriptInstance.getActivity(), groupID, groupName, groupType);
		}
		if (functionId>=0) {
			setFunction(UpdateGroupCallBackFun, functionId);
		}
		JSONObject v8Object = new JSONObject();
		try {
			if (!isSuccess) {
				v8Object.put("code", -1);
			}else {
				v8Object.put("code", 0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callBackName(UpdateGroupCallBackFun, new ParamObject(v8Object));
	}
	
	
    @JavaScriptMethod(jsFunctionName = FUNCTION_SELECT_SYSTEM_CONTACT)
    public void selectSystemContact(String[] params) {

        // The callback id is the only parameter.
        int callbackId =getParamInt(params, 0);
        
        // The page manager of the calling app routes activity results back to registered
        // listeners.
        FHPageManager pageManager = FHApplicationInfoManager.getInstance().getApplicationInfoByAppId(scriptInstance.getActivity(), scriptInstance.pageInstance.getAppID()).getFHPageManager();
        // The request code must be obtained before the picker starts, because
        // openSystemContactScreen passes it to startActivityForResult and handleActivityResult
        // compares against it.
        mPickContactRequestCode = pageManager.registerActivityForResultResquestCodeOutside(this, 0);
        openSystemContactScreen();

        // Unlike the other methods, an id of 0 is not registered here; only positive ids are.
        if (callbackId > 0) {
            setFunction(FUNCTION_SELECT_SYSTEM_CONTACT, callbackId);
        }
    }

    private void openSystemContactScreen() {
        // Picking by the phone content type returns a URI to a phone data row, which is why
        // parseContactData can read Phone columns from it.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);

        mActivity.startActivityForResult(intent, mPickContactRequestCode);
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {

        JSONObject jsonObject = new JSONObject();
        // Results with other request codes are ignored, so no callback is sent for them.
        if (requestCode == mPickContactRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                FHJsonUtil.putInt(jsonObject, "code", 0);
                JSONObject jsonData = parseContactData(data);
                FHJsonUtil.putJsonObject(jsonObject, "data", jsonData);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                FHJsonUtil.putInt(jsonObject, "code", -1);
            }
            callBackName(FUNCTION_SELECT_SYSTEM_CONTACT, new ParamObject(jsonObject));
        }
    }

    private JSONObject parseContactData(Intent data) {

        JSONObject jsonObject = new JSONObject();
        if (data != null) {
            Uri uri = data.getData();
            if (uri != null) {
            	
            	Cursor cursor = null;
            	try {
				
            		// Queries only the contact id, display name and number from the returned phone
            		// row.
            		cursor = mActivity.getContentResolver().query(
                            uri,
                            new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                    ContactsContract.CommonDataKinds.Phone.NUMBER},
                            null, null, null);
                    
                    // Only the first row is read; if the cursor is null or empty, the returned
                    // object stays empty.
                    if (cursor != null && cursor.moveToFirst()) {
                        // The contact id is read as an int and turned into text, for example 15
                        // becomes "15", so it can be passed to getGroupId.
                        String id = "" + cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                        String name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        String number = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        
                        FHJsonUtil.putString(jsonObject, "id", id);
                        // Needs a second lookup, because the picker's row carries no group.
                        String groupId = getGroupId(id);
                        FHJsonUtil.putString(jsonObject, "groupId", groupId);
                        FHJsonUtil.putString(jsonObject, "name", name);
                        FHJsonUtil.putString(jsonObject, "mobile", number);
                        
                    }
				
			} finally {
				// Runs even when reading a column throws, so the cursor is always closed.
				if (cursor != null) {
					cursor.close();
				}
				
			}
            }
        }

        return jsonObject;
    }
    
	/**
	 * Returns the group id of the stored contact, or null when no contact is found for userId.
	 */
	private String getGroupId(String userId) {
		
		PhoneVcards contact = FHVcardUtil.getVcardByid(mActivity, userId);
		if (contact ==null) {
			return null;
		}
		
		return contact.groupId;
	}

}
