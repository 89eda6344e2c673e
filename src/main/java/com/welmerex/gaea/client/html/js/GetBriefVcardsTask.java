/*
 * A Runnable queued by JSUtil2 for the page's brief contact lookup. It reads an optional search
 * text and callback from the script arguments and fetches contacts through ContactUtil. Each
 * ScrollContainer becomes a JSVcardValue with its phone entries. The list goes to the callback as
 * a NativeArray through the engine reached from owner.window_.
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
 * Brief form of the contact lookup: each result carries only id, name, mobile and phones.
 */
class GetBriefVcardsTask implements Runnable {
    final JSUtil2 owner;
    final Object[] args;

    /**
     * args is kept as passed, and its length decides which parameters are read in run.
     */
    GetBriefVcardsTask(JSUtil2 jsutil2, Object[] aobj) {
        super();
        owner = jsutil2;
        args = aobj;
    }

    public void run() {
        // s and function stay null unless args has one or two entries.
        String s = null;
        Function function = null;
        // The log tag is the current time in milliseconds. Paired with the end marker, the two
        // tags give how long run took.
        Logger.debug((new StringBuilder()).append("").append(System.currentTimeMillis()).toString(), "start-----------");
        // One argument is the search text, and two add the callback. Any other shape loads every
        // contact and skips the callback.
        if (args == null)
            ;
        else if (args.length == 0)
            ;
        else if (args.length == 1)
            s = JSUtil.getParamString(args, 0);
        else if (args.length == 2) {
            // With two arguments, the text comes first and the callback second. For example,
            // ("ab", fn) searches for ab and reports to fn.
            s = JSUtil.getParamString(args, 0);
            function = JSUtil.getParamFunction(args, 1);
        } else {
            new NativeArray();
        }
        ArrayList arraylist;
        Activity activity;
        // arraylist gathers JSVcardValue objects in the order ContactUtil returned the contacts.
        arraylist = new ArrayList();
        // Both contact queries use the activity from AppContext, not one reached through owner.
        activity = AppContext.getActivity();
        ArrayList arraylist1;
        // Empty text and the literal "undefined" in any case load the brief list. Otherwise the
        // search passes true.
        if (s != null && s.length() > 0 && !s.equalsIgnoreCase("undefined"))
            arraylist1 = ContactUtil.findContacts(activity, s, true);
        else
            arraylist1 = ContactUtil.getBriefContacts(activity);
        // An exception ends the loop. Contacts already converted are still sent to the callback.
        try {
            // The size is read once, because the list is not changed during the loop.
            int i = arraylist1.size();
            for (int j = 0; j < i; j++) {
                // Each element is cast to ScrollContainer. Any other type throws and ends the loop
                // through the catch below.
                ScrollContainer scrollcontainer = (ScrollContainer) arraylist1.get(j);
                JSVcardValue jsvcardvalue = new JSVcardValue();
                jsvcardvalue.jsSet_id(scrollcontainer.id);
                jsvcardvalue.jsSet_name(scrollcontainer.name);
                // Phone slots 1 to 7 are added in order. No type 0, emails, address or group are
                // filled here.
                if (scrollcontainer.phoneType1 != null && scrollcontainer.phoneType1.length() > 0) {
                    JSVcardPhoneInfoValue jsvcardphoneinfovalue = new JSVcardPhoneInfoValue();
                    jsvcardvalue.jsSet_mobile(scrollcontainer.phoneType1);
                    jsvcardphoneinfovalue.jsSet_type("1");
                    jsvcardphoneinfovalue.jsSet_value(scrollcontainer.phoneType1);
                    jsvcardvalue.phones.add(jsvcardphoneinfovalue);
                }
                // mobile becomes phoneType2 when that is set, otherwise phoneType1.
                if (scrollcontainer.phoneType2 != null && scrollcontainer.phoneType2.length() > 0) {
                    JSVcardPhoneInfoValue jsvcardphoneinfovalue1 = new JSVcardPhoneInfoValue();
                    jsvcardvalue.jsSet_mobile(scrollcontainer.phoneType2);
                    jsvcardphoneinfovalue1.jsSet_type("2");
                    jsvcardphoneinfovalue1.jsSet_value(scrollcontainer.phoneType2);
                    jsvcardvalue.phones.add(jsvcardphoneinfovalue1);
                    jsvcardvalue.jsSet_mobile(scrollcontainer.phoneType2);
                }
                // Slots 3 to 7 only add phone entries and never change mobile.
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
                // For example, a contact with only phoneType1 "111" and phoneType3 "333" set gets
                // mobile "111" and phones of type 1 then type 3. A contact with no phones is still
                // added, with only id and name.
                arraylist.add(jsvcardvalue);
            }

        } catch (Exception exception) {
            // Only the message is logged, at debug level under the JSUtil tag, and the stack trace
            // is not kept.
            Logger.debug("JSUtil", (new StringBuilder()).append("jsFunction_getVcards() ").append(exception.getMessage()).toString());
        }
        // With no callback, the contacts are still fetched and converted, but the result is
        // discarded.
        if (function != null) {
            Object aobj[] = new Object[1];
            // toArray makes a new Object array, so later changes to arraylist would not reach the
            // script.
            NativeArray nativearray1 = new NativeArray(arraylist.toArray());
            aobj[0] = nativearray1;
            owner.window_.getPageWindow().jsEngine.callJSFunction(function, aobj);
        }
        // Logged after the callback returns, so the time between the two markers includes the
        // script's own handling.
        Logger.debug((new StringBuilder()).append("").append(System.currentTimeMillis()).toString(), "end----------");
    }
}
