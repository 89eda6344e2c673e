/*
 * Exposes a group chat view to page scripts in the same way as JSFHImChatValue. setView caches the
 * ChatView, and call, get and set forward string arguments to it, while clearGroupMessage sends a
 * fixed clear command. Failures from the view are logged and turned into an empty string or false.
 * setConfig differs: it stores the group id as the view's receiverId attribute and sends no
 * setConfig command.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.ChatView;
import com.welmerex.gaea.client.html.view.BaseView;
import com.welmerex.gaea.client.util.CommonUtils;
import com.welmerex.gaea.client.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Context;

public class JSFHImgroupChatValue extends JSCtrlValue {

    private static final long serialVersionUID = -8003170965209314961L;

    private ChatView nativeView;

    public String getClassName() {
        return "JSFHImgroupChatValue";
    }

    @Override
    public void setView(BaseView view) {
        super.setView(view);
        nativeView = (ChatView) view;
    }

    public ChatView getView() {
        return nativeView;
    }

    public String jsGet_className() {
        return nativeView.getCssClass();
    }

    public boolean jsGet_disabled() {
        return nativeView.isDisabled();
    }

    public String jsGet_id() {
        return nativeView.getId();
    }

    public String jsGet_name() {
        return nativeView.getName();
    }

    public String jsGet_value() {
        return nativeView.getValue();
    }

    public String jsGet_objName() {
        return "fhimgroupchat";
    }

    public Object jsGet_style() {
        return super.jsGet_style();
    }

    public void jsSet_disabled(boolean disabled) {
        nativeView.setDisabled(disabled);
    }

    public void jsSet_className(String className) {
        nativeView.setCssClass(className);
    }

    /**
     * Converts each argument to a string through JSUtil in order, so call(1,"x") hands the view
     * two strings. A null argument array becomes an empty command array. A throwing view yields
     * the empty string, which callers cannot tell apart from a real empty reply.
     */
    public String jsFunction_call(Object[] p) {
        if (p == null)
            p = new Object[0];
        String res = null;
        String[] args = new String[p.length];
        for (int i = 0; i < p.length; ++i) {
            args[i] = JSUtil.getParamString(p, i);
        }
        try {
            res = nativeView.call(args);
        } catch (Throwable e) {
            Logger.error(e.getMessage());
            res = "";
        }
        return res;
    }

    /**
     * Looks up one attribute by name; the empty string stands for any error raised by the view.
     */
    public String jsFunction_get(Object[] p) {
        String attr = JSUtil.getParamString(p, 0);
        String res = null;
        try {
            res = nativeView.get(attr);
        } catch (Throwable e) {
            Logger.error(e.getMessage());
            res = "";
        }
        return res;
    }

    /**
     * Issues the "clear" command and reads the reply as a boolean with false as the default; any
     * throwable also gives false.
     */
    public boolean jsFunction_clearGroupMessage(Object[] p) {
        boolean res = false;
        String[] args = new String[]{"clear"};
        try {
            res = CommonUtils.parseBoolean(nativeView.call(args), false);
        } catch (Throwable e) {
            Logger.error(e.getMessage());
        }
        return res;
    }

    public void jsFunction_set(Object[] p) {
        String attr = JSUtil.getParamString(p, 0);
        String value = JSUtil.getParamString(p, 1);
        try {
            nativeView.set(attr, value);
        } catch (Throwable e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Only a one-argument call is handled. The argument is serialized to JSON, and groupId,
     * receiverIconUrl and iconUrl are read separately; each defaults to the empty string, with a
     * logged error, when absent. The values are then set on the view in that order, each set
     * guarded on its own so one failure does not stop the next. Invalid JSON is logged and nothing
     * is set.
     */
    public void jsFunction_setConfig(Object[] p) {
        if (p == null)
            return;
        switch (p.length) {
            case 1:
            {
                String jsonstr = Context.jsonToString(p[0]);
                if (jsonstr != null && jsonstr.length() > 0) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(jsonstr);
                    } catch (JSONException e1) {
                        Logger.error(e1.getMessage());
                    }
                    if (json != null) {
                        String groupId = "", receiverIconUrl = "", iconUrl = "";
                        try {
                            groupId = json.getString("groupId");
                        } catch (JSONException e) {
                            Logger.error(e.getMessage());
                        }
                        try {
                            receiverIconUrl = json
                                    .getString("receiverIconUrl");
                        } catch (JSONException e) {
                            Logger.error(e.getMessage());
                        }
                        try {
                            iconUrl = json.getString("iconUrl");
                        } catch (JSONException e) {
                            Logger.error(e.getMessage());
                        }
                        // The group id goes into the receiverId slot, so {"groupId":"g7"} leaves
                        // receiverId equal to "g7" on the view.
                        try {
                            if (nativeView != null)
                                nativeView.set("receiverId", groupId);
                        } catch (Throwable e) {
                            Logger.error(e.getMessage());
                        }
                        try {
                            if (nativeView != null)
                                nativeView.set("receiverIconUrl", receiverIconUrl);
                        } catch (Throwable e) {
                            Logger.error(e.getMessage());
                        }
                        try {
                            if (nativeView != null)
                                nativeView.set("iconUrl", iconUrl);
                        } catch (Throwable e) {
                            Logger.error(e.getMessage());
                        }
                    }
                }
                break;
            }

            default:
                break;
        }
    }

}
