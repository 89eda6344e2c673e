/*
 * A Runnable built by JSUtil2 for a page script call. It reads event fields from a JSON string and
 * writes an event row at JSUtil2.calanderEventURL through the content resolver. When that works,
 * it writes a reminder row at JSUtil2.calanderRemiderURL pointing at the new event. The two
 * inserts must run in this order, because the reminder needs the event's id. The outcome goes back
 * to the page as a JSON object through the engine reached from owner.window_.
 */
package com.welmerex.gaea.client.html.js;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJson;

/**
 * Inserts a calendar event built from the JSON, adds a reminder, and reports a code and the event
 * id.
 */
class AddCalendarEventTask implements Runnable {
    final JSUtil2 owner;
    final Function callBack;
    final String jsonStr;

    /**
     * The constructor takes the JSON string second and the callback third.
     */
    AddCalendarEventTask(JSUtil2 jsutil2, String s, Function function) {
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
            // Each missing field is logged and keeps its default, and the insert still proceeds.
            try {
                s = jsonobject.getString("title");
            } catch (JSONException jsonexception10) {
                Logger.error(jsonexception10.getMessage());
            }
            String s1 = "";
            try {
                s1 = jsonobject.getString("description");
            } catch (JSONException jsonexception9) {
                Logger.error(jsonexception9.getMessage());
            }
            String s2 = "";
            try {
                s2 = jsonobject.getString("userId");
            } catch (JSONException jsonexception8) {
                Logger.error(jsonexception8.getMessage());
            }
            String s3 = "";
            try {
                s3 = jsonobject.getString("eventLocation");
            } catch (JSONException jsonexception7) {
                Logger.error(jsonexception7.getMessage());
            }
            String s4 = "";
            try {
                s4 = jsonobject.getString("dtstart");
            } catch (JSONException jsonexception6) {
                Logger.error(jsonexception6.getMessage());
            }
            String s5 = "";
            try {
                s5 = jsonobject.getString("dtend");
            } catch (JSONException jsonexception5) {
                Logger.error(jsonexception5.getMessage());
            }
            // i starts at 0, so an absent hasAlarm stores 0.
            int i = 0;
            try {
                // A value that cannot be read as an int throws and leaves i at 0.
                i = jsonobject.getInt("hasAlarm");
            } catch (JSONException jsonexception4) {
                Logger.error(jsonexception4.getMessage());
            }
            // Default used when eventTimezone is absent.
            String s6 = "Asia/Shanghai";
            try {
                s6 = jsonobject.getString("eventTimezone");
            } catch (JSONException jsonexception3) {
                Logger.error(jsonexception3.getMessage());
            }
            String s7 = "";
            try {
                // If circle is absent, getCircle is not called and no rrule is written.
                s7 = owner.getCircle(jsonobject.getString("circle"));
            } catch (JSONException jsonexception2) {
                Logger.error(jsonexception2.getMessage());
            }
            String s8 = "";
            try {
                s8 = jsonobject.getString("minutes");
            } catch (JSONException jsonexception1) {
                Logger.error(jsonexception1.getMessage());
            }
            // The column names are the CalendarContract event column strings, written as literals.
            ContentValues contentvalues = new ContentValues();
            contentvalues.put("title", s);
            contentvalues.put("description", s1);
            // userId is used as the calendar id.
            contentvalues.put("calendar_id", s2);
            contentvalues.put("eventLocation", s3);
            // dtstart and dtend are stored as the strings given.
            contentvalues.put("dtstart", s4);
            contentvalues.put("dtend", s5);
            contentvalues.put("hasAlarm", Integer.valueOf(i));
            // accessLevel is always 0 for events created here.
            contentvalues.put("accessLevel", Integer.valueOf(0));
            contentvalues.put("eventTimezone", s6);
            // rrule is set only when getCircle returns non-empty text. A result R is stored as
            // "FREQ=R".
            if (s7.length() > 0)
                contentvalues.put("rrule",
                        (new StringBuilder()).append("FREQ=").append(s7)
                                .toString());
            Uri uri = AppContext.getContext().getContentResolver()
                    .insert(Uri.parse(JSUtil2.calanderEventURL), contentvalues);
            // l holds the new event id. parseId reads the trailing number, so a Uri ending in /57
            // gives 57, and a null Uri gives -1.
            long l;
            ContentValues contentvalues1;
            JSONObject jsonobject1;
            if (uri == null)
                l = -1L;
            else
                l = ContentUris.parseId(uri);
            // the reminder can only be attached to an event that was actually created
            if (uri != null) {
                // The event id comes from the Uri's last path segment. minutes is stored as given
                // and may be empty.
                contentvalues1 = new ContentValues();
                contentvalues1.put("event_id",
                        Long.valueOf(Long.parseLong(uri.getLastPathSegment())));
                contentvalues1.put("minutes", s8);
                AppContext.getContext().getContentResolver().insert(Uri.parse(JSUtil2.calanderRemiderURL),
                        contentvalues1);
            }
            // Code is 0 only for a positive event id. The reminder insert's result does not affect
            // it.
            jsonobject1 = new JSONObject();
            try {
                int j;
                // For example, id 57 gives code 0, while id -1 or 0 gives code -1.
                if (l > 0L)
                    j = 0;
                else
                    j = -1;
                jsonobject1.put("code", j);
                // id is sent even on failure, as -1 when the insert returned null.
                jsonobject1.put("id", l);
            } catch (JSONException jsonexception11) {
                Logger.error(jsonexception11.getMessage());
            }
            // The JSON text is wrapped in NativeJson, which the engine passes as the callback's
            // only argument.
            NativeJson nativejson = new NativeJson(jsonobject1.toString());
            // If the window, page window or engine is null, the result is dropped, but the event
            // and reminder rows stay written.
            if (owner.window_ != null && owner.window_.getPageWindow() != null && owner.window_.getPageWindow().jsEngine != null) {
                Object aobj[] = new Object[1];
                aobj[0] = nativejson;
                owner.window_.getPageWindow().jsEngine.callJSFunction(callBack, aobj);
            }
        }
    }
}
