/*
 * A Runnable built by JSUtil2. It adds a local calendar owned by the account named by the email in
 * a JSON string, inserting through the Calendars content URI with sync-adapter query parameters.
 * The new row's id and a success code go back to the page's script engine through owner.window_.
 * Nothing is delivered when the JSON is missing or cannot be parsed.
 */
package com.welmerex.gaea.client.html.js;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.CalendarContract;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.util.Logger;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJson;

/**
 * Creates a calendar from the name and email in the JSON and reports a code and the new id.
 */
class CreateCalendarTask implements Runnable {
    final JSUtil2 owner;
    final Function callBack;
    final String jsonStr;

    /**
     * The constructor takes the JSON string before the callback.
     */
    CreateCalendarTask(JSUtil2 jsutil2, String s, Function function) {
        super();
        owner = jsutil2;
        jsonStr = s;
        callBack = function;
    }

    public void run() {
        // A null or unparsable jsonStr returns without any callback.
        if (jsonStr != null) {
            JSONObject jsonobject;
            String s = "";
            try {
                jsonobject = new JSONObject(jsonStr);
            } catch (JSONException jsonexception) {
                return;
            }
            // A missing name or email is logged and stays an empty string. The insert is still
            // attempted.
            try {
                s = jsonobject.getString("name");
            } catch (JSONException jsonexception1) {
                Logger.error(jsonexception1.getMessage());
            }
            // s1 starts empty but is always overwritten with s2 below.
            String s1 = "";
            String s2 = "";
            try {
                s2 = jsonobject.getString("email");
            } catch (JSONException jsonexception2) {
                Logger.error(jsonexception2.getMessage());
            }
            // The email serves as both the account name and the owner account.
            s1 = s2;
            // The device's default zone at run time becomes the calendar's zone, stored as its ID
            // string.
            TimeZone timezone = TimeZone.getDefault();
            ContentValues contentvalues = new ContentValues();
            contentvalues.put("name", s);
            contentvalues.put("account_name", s1);
            // The same account type is repeated in the URI's query parameters below, and the two
            // are kept identical.
            contentvalues.put("account_type", "com.android.exchange");
            // The display name is the same text as name.
            contentvalues.put("calendar_displayName", s);
            contentvalues.put("visible", Integer.valueOf(1));
            contentvalues.put("calendar_access_level", Integer.valueOf(700));
            contentvalues.put("sync_events", Integer.valueOf(1));
            contentvalues.put("calendar_timezone", timezone.getID());
            contentvalues.put("ownerAccount", s1);
            contentvalues.put("canOrganizerRespond", Integer.valueOf(0));
            // buildUpon gives a new builder, so adding query parameters leaves the shared
            // CONTENT_URI constant unchanged.
            Uri.Builder builder = CalendarContract.Calendars.CONTENT_URI.buildUpon();
            // CalendarContract lets only sync adapters insert calendars, so the URI marks the
            // caller as one and repeats the account name and type.
            builder.appendQueryParameter("caller_is_syncadapter", "true");
            builder.appendQueryParameter("account_name", s1);
            builder.appendQueryParameter("account_type", "com.android.exchange");
            Uri uri = AppContext.getContext().getContentResolver()
                    .insert(builder.build(), contentvalues);
            long l;
            JSONObject jsonobject1;
            // A null Uri gives id -1. Code is 0 only for a positive id, so a Uri ending in /12
            // reports code 0 and id 12.
            if (uri == null)
                l = -1L;
            else
                l = ContentUris.parseId(uri);
            jsonobject1 = new JSONObject();
            try {
                int i;
                if (l > 0L)
                    i = 0;
                else
                    i = -1;
                jsonobject1.put("code", i);
                // id is reported even when code is -1.
                jsonobject1.put("id", l);
            } catch (JSONException jsonexception3) {
                Logger.error(jsonexception3.getMessage());
            }
            // The page receives one JSON object, for example code 0 with id 12.
            NativeJson nativejson = new NativeJson(jsonobject1.toString());
            // If any link to the engine is null, the calendar row still exists but the page is
            // never told.
            if (owner.window_ != null && owner.window_.getPageWindow() != null && owner.window_.getPageWindow().jsEngine != null) {
                Object aobj[] = new Object[1];
                aobj[0] = nativejson;
                owner.window_.getPageWindow().jsEngine.callJSFunction(callBack, aobj);
            }
        }
    }
}
