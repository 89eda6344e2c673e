/*
 * Runs on a worker thread started by JSUtil2.jsFunction_getVcards. It reads an optional search
 * text and callback from the script arguments, loads contacts through ContactUtil, and copies each
 * ScrollContainer record into a JSVcardValue with its phone, email, address, birthday, company and
 * group entries. The converted cards are wrapped in a NativeArray and passed to the callback
 * through the page window's jsEngine, which is called directly from this worker thread. The task
 * keeps no state beyond the owner and the argument array captured at construction.
 */
package com.welmerex.gaea.client.html.js;

import android.app.Activity;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.util.ContactUtil;
import com.welmerex.gaea.client.util.Logger;
import com.welmerex.gaea.client.util.ScrollContainer;

import java.util.ArrayList;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;

/**
 * Loads contacts, turns each one into a JSVcardValue and passes the resulting array to an optional
 * script callback.
 */
class GetVcardsTask implements Runnable {
    /**
     * The JSUtil2 that started the task. Only its window_ is read, to reach the page's script
     * engine for the callback.
     */
    final JSUtil2 owner;
    /**
     * The raw script arguments, read by position through JSUtil. A non-function second argument
     * therefore leaves the callback unset instead of failing.
     */
    final Object[] args;

    /**
     * Only stores the references, so the task can be built on the script thread and all the work
     * happens later in run.
     */
    GetVcardsTask(JSUtil2 jsutil2, Object[] aobj) {
        super();
        owner = jsutil2;
        args = aobj;
    }

    /**
     * Loads, converts and reports in one pass. There is no return value, so the callback is the
     * only way results leave the task.
     */
    public void run() {
        String s = null;
        Function function = null;
        // Argument shapes: one argument is the search text, and two add the callback. With null,
        // no arguments or more than two, both stay unset, so every contact is loaded and no
        // callback runs.
        if (args == null)
            ;
        else if (args.length == 0)
            ;
        else if (args.length == 1)
            s = JSUtil.getParamString(args, 0);
        else if (args.length == 2) {
            // getParamString gives a whole-number script Double without ".0", so a search for the
            // number 138 reads as "138", not "138.0".
            s = JSUtil.getParamString(args, 0);
            // A second argument that is not a Function, such as a string, gives null here, so the
            // list is built but no one receives it.
            function = JSUtil.getParamFunction(args, 1);
        } else {
            new NativeArray();
        }
        ArrayList arraylist;
        Activity activity;
        // Created before the try so it survives the catch and any partial results can still be
        // delivered.
        arraylist = new ArrayList();
        // The same Activity serves both the filtered lookup and the full lookup below.
        activity = AppContext.getActivity();
        ArrayList arraylist1;
        // Empty text and the literal string "undefined" in any case both count as no filter and
        // load every contact.
        if (s != null && s.length() > 0 && !s.equalsIgnoreCase("undefined"))
            arraylist1 = ContactUtil.findContacts(activity, s, false);
        else
            arraylist1 = ContactUtil.getContacts(activity);
        // Any exception ends the loop. Contacts converted before it stay in the list and are still
        // handed to the callback.
        try {
            // The size is read once before the loop. If ContactUtil returned null, this throws
            // inside the try and the callback receives an empty array.
            int i = arraylist1.size();
            for (int j = 0; j < i; j++) {
                // An element of any other type throws ClassCastException, which ends the loop
                // through the catch.
                ScrollContainer scrollcontainer = (ScrollContainer) arraylist1.get(j);
                // A fresh card for each contact. id and name are copied even when null or empty,
                // unlike the other fields, which are only set when non-empty.
                JSVcardValue jsvcardvalue = new JSVcardValue();
                jsvcardvalue.jsSet_id(scrollcontainer.id);
                jsvcardvalue.jsSet_name(scrollcontainer.name);
                // Each non-empty phone slot becomes a phone entry whose type is the slot digit,
                // added in the order 1 to 7, then 0.
                if (scrollcontainer.phoneType1 != null && scrollcontainer.phoneType1.length() > 0) {
                    JSVcardPhoneInfoValue jsvcardphoneinfovalue = new JSVcardPhoneInfoValue();
                    jsvcardvalue.jsSet_mobile(scrollcontainer.phoneType1);
                    // The type is the slot digit as text, not a label such as "mobile".
                    jsvcardphoneinfovalue.jsSet_type("1");
                    jsvcardphoneinfovalue.jsSet_value(scrollcontainer.phoneType1);
                    jsvcardvalue.phones.add(jsvcardphoneinfovalue);
                }
                // mobile ends up as phoneType2 when that is set, otherwise phoneType1. Slots 3 to
                // 7 and 0 never set it.
                if (scrollcontainer.phoneType2 != null && scrollcontainer.phoneType2.length() > 0) {
                    JSVcardPhoneInfoValue jsvcardphoneinfovalue1 = new JSVcardPhoneInfoValue();
                    jsvcardvalue.jsSet_mobile(scrollcontainer.phoneType2);
                    jsvcardphoneinfovalue1.jsSet_type("2");
                    jsvcardphoneinfovalue1.jsSet_value(scrollcontainer.phoneType2);
                    jsvcardvalue.phones.add(jsvcardphoneinfovalue1);
                    jsvcardvalue.jsSet_mobile(scrollcontainer.phoneType2);
                }
                // Example: with phoneType1 "111", phoneType3 "333" and phoneType0 "000", phones
                // holds types "1", "3", "0" in that order and mobile is "111".
                if (scrollcontainer.phoneType3 != null && scrollcontainer.phoneType3.length() > 0) {
                    JSVcardPhoneInfoValue jsvcardphoneinfovalue2 = new JSVcardPhoneInfoValue();
                    jsvcardphoneinfovalue2.jsSet_type("3");
                    jsvcardphoneinfovalue2.jsSet_value(scrollcontainer.phoneType3);
                    jsvcardvalue.phones.add(jsvcardphoneinfovalue2);
                }
                if (scrollcontainer.phoneType4 != null && scrollcontainer.phoneType4.length() > 0) {
                    JSVcardPhoneInfoValue jsvcardphoneinfovalue3 = new JSVcardPhoneInfoValue();
                    jsvcardphoneinfovalue3.jsSet_type("4");
                    jsvcardphoneinfovalue3.jsSet_value(scrollcontainer.phoneType4);
                    jsvcardvalue.phones.add(jsvcardphoneinfovalue3);
                }
                if (scrollcontainer.phoneType5 != null && scrollcontainer.phoneType5.length() > 0) {
                    JSVcardPhoneInfoValue jsvcardphoneinfovalue4 = new JSVcardPhoneInfoValue();
                    jsvcardphoneinfovalue4.jsSet_type("5");
                    jsvcardphoneinfovalue4.jsSet_value(scrollcontainer.phoneType5);
                    jsvcardvalue.phones.add(jsvcardphoneinfovalue4);
                }
                if (scrollcontainer.phoneType6 != null && scrollcontainer.phoneType6.length() > 0) {
                    JSVcardPhoneInfoValue jsvcardphoneinfovalue5 = new JSVcardPhoneInfoValue();
                    jsvcardphoneinfovalue5.jsSet_type("6");
                    jsvcardphoneinfovalue5.jsSet_value(scrollcontainer.phoneType6);
                    jsvcardvalue.phones.add(jsvcardphoneinfovalue5);
                }
                if (scrollcontainer.phoneType7 != null && scrollcontainer.phoneType7.length() > 0) {
                    JSVcardPhoneInfoValue jsvcardphoneinfovalue6 = new JSVcardPhoneInfoValue();
                    jsvcardphoneinfovalue6.jsSet_type("7");
                    jsvcardphoneinfovalue6.jsSet_value(scrollcontainer.phoneType7);
                    jsvcardvalue.phones.add(jsvcardphoneinfovalue6);
                }
                if (scrollcontainer.phoneType0 != null && scrollcontainer.phoneType0.length() > 0) {
                    JSVcardPhoneInfoValue jsvcardphoneinfovalue7 = new JSVcardPhoneInfoValue();
                    jsvcardphoneinfovalue7.jsSet_type("0");
                    jsvcardphoneinfovalue7.jsSet_value(scrollcontainer.phoneType0);
                    jsvcardvalue.phones.add(jsvcardphoneinfovalue7);
                }
                // Emails follow the same pattern, added in the order 1, 2, 3, then 0.
                if (scrollcontainer.emailType1 != null && scrollcontainer.emailType1.length() > 0) {
                    // Email entries use JSVcardEmailInfoValue, so scripts see them with the class
                    // name VcardEmailInfo, while phones appear as VcardPhoneInfo.
                    JSVcardEmailInfoValue jsvcardemailinfovalue = new JSVcardEmailInfoValue();
                    jsvcardemailinfovalue.jsSet_type("1");
                    jsvcardemailinfovalue.jsSet_value(scrollcontainer.emailType1);
                    jsvcardvalue.emails.add(jsvcardemailinfovalue);
                }
                if (scrollcontainer.emailType2 != null && scrollcontainer.emailType2.length() > 0) {
                    JSVcardEmailInfoValue jsvcardemailinfovalue1 = new JSVcardEmailInfoValue();
                    jsvcardemailinfovalue1.jsSet_type("2");
                    jsvcardemailinfovalue1.jsSet_value(scrollcontainer.emailType2);
                    jsvcardvalue.emails.add(jsvcardemailinfovalue1);
                }
                if (scrollcontainer.emailType3 != null && scrollcontainer.emailType3.length() > 0) {
                    JSVcardEmailInfoValue jsvcardemailinfovalue2 = new JSVcardEmailInfoValue();
                    jsvcardemailinfovalue2.jsSet_type("3");
                    jsvcardemailinfovalue2.jsSet_value(scrollcontainer.emailType3);
                    jsvcardvalue.emails.add(jsvcardemailinfovalue2);
                }
                if (scrollcontainer.emailType0 != null && scrollcontainer.emailType0.length() > 0) {
                    JSVcardEmailInfoValue jsvcardemailinfovalue3 = new JSVcardEmailInfoValue();
                    jsvcardemailinfovalue3.jsSet_type("0");
                    jsvcardemailinfovalue3.jsSet_value(scrollcontainer.emailType0);
                    jsvcardvalue.emails.add(jsvcardemailinfovalue3);
                }
                // Address, birthday and company stay null on the card when they are empty, so a
                // script sees null rather than "".
                if (scrollcontainer.address != null && scrollcontainer.address.length() > 0)
                    jsvcardvalue.jsSet_address(scrollcontainer.address);
                // The single email property only ever takes emailType1. The other slots appear
                // only in emails.
                if (scrollcontainer.emailType1 != null && scrollcontainer.emailType1.length() > 0)
                    jsvcardvalue.jsSet_email(scrollcontainer.emailType1);
                if (scrollcontainer.birthday != null && scrollcontainer.birthday.length() > 0)
                    jsvcardvalue.jsSet_birthday(scrollcontainer.birthday);
                if (scrollcontainer.company != null && scrollcontainer.company.length() > 0)
                    jsvcardvalue.jsSet_company(scrollcontainer.company);
                // Group info is attached only when groupId is non-empty. groupName is copied as
                // is, and isSystem is true only for an exact, case-sensitive "true".
                if (scrollcontainer.groupId != null && scrollcontainer.groupId.length() > 0) {
                    // The group's name is set without any empty check, so it may be null or ""
                    // even though an id is present.
                    JSVcardGroupInfoValue jsvcardgroupinfovalue = new JSVcardGroupInfoValue();
                    jsvcardgroupinfovalue.jsSet_id(scrollcontainer.groupId);
                    jsvcardgroupinfovalue.jsSet_name(scrollcontainer.groupName);
                    if (scrollcontainer.groupIsSystem.equals("true"))
                        jsvcardgroupinfovalue.jsSet_isSystem(true);
                    else
                        jsvcardgroupinfovalue.jsSet_isSystem(false);
                    jsvcardvalue.jsSet_groupInfo(jsvcardgroupinfovalue);
                }
                // A card is added only after all its fields are set, so a contact whose conversion
                // throws partway through is left out.
                arraylist.add(jsvcardvalue);
            }
        } catch (Exception exception) {
            // Only the message is logged, under the tag "JSUtil". The stack trace is not kept, and
            // later contacts are not processed.
            Logger.debug("JSUtil", (new StringBuilder()).append("jsFunction_getVcards() ").append(exception.getMessage()).toString());
        }
        // Without a callback, the converted list is built and then discarded.
        if (function != null) {
            Object aobj[] = new Object[1];
            // The order of cards matches the order ContactUtil returned them in.
            NativeArray nativearray1 = new NativeArray(arraylist.toArray());
            aobj[0] = nativearray1;
            // Needs owner.window_ and its page window to be non-null. A failure here is outside
            // any try and ends the thread.
            owner.window_.getPageWindow().jsEngine.callJSFunction(function, aobj);
        }
    }
}
