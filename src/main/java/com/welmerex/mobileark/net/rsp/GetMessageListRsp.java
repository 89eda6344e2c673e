/*
 * Parses a message-list reply. After the base class has read the body, a successful reply's
 * "messagelist" array is turned into PushMessageInfo objects and its "hasmore" flag is read.
 * getList and isHasmore expose the result; getList stays null until an init with resultcode "0".
 */
package com.welmerex.mobileark.net.rsp;

import com.welmerex.mobileark.net.obj.PushMessageInfo;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMessageListRsp extends BaseJsonResponseMsg
{

    public ArrayList<PushMessageInfo> getList()
    {
        return list;
    }

    private ArrayList<PushMessageInfo> list;
    private boolean hasmore = false;

    public boolean isHasmore()
    {
        return hasmore;
    }

    public GetMessageListRsp()
    {
        super();
        this.setMsgno(1031);
    }

    @Override
    public void init(HttpResponse httpresponse)
    {
        super.init(httpresponse);
        // On a failed reply nothing is built, so list stays null and hasmore stays false.
        if(this.isOK())
        {
            try
            {
                list = new ArrayList<PushMessageInfo>();
                JSONArray pushmessageInfos = this.jso.optJSONArray("messagelist");
                // A missing or non-array "messagelist" makes optJSONArray return null, and the
                // null test in the loop condition then leaves an empty list rather than raising an
                // error.
                for(int i = 0; pushmessageInfos != null && i < pushmessageInfos.length(); i++)
                {
                    JSONObject pushInfoJson = pushmessageInfos.getJSONObject(i);
                    if(null != pushInfoJson)
                    {
                        PushMessageInfo pushmessge = new PushMessageInfo();
                        // optString returns an empty string for a missing key, so each of the five
                        // setters gets a string even when the server omits that field.
                        String title = pushInfoJson.optString("title");
                        pushmessge.setTitle(title);
                        String messagetime = pushInfoJson.optString("messagetime");
                        pushmessge.setMessagetime(messagetime);
                        String downloadurl = pushInfoJson.optString("downloadurl");
                        pushmessge.setDownloadurl(downloadurl);
                        String content = pushInfoJson.optString("content");
                        pushmessge.setContent(content);
                        String source = pushInfoJson.optString("source");
                        pushmessge.setSource(source);
                        list.add(pushmessge);
                    }
                }

            }
            catch(JSONException e)
            {
                // An element that is not an object ends the loop here. The items read before it
                // stay in the list, resultcode is set to "0" and the message to the exception
                // text.
                e.printStackTrace();
                resultcode = "0";
                resultmessage = e.getMessage();
            }
            // Defaults to false when "hasmore" is missing or cannot be read as a boolean.
            hasmore = this.jso.optBoolean("hasmore", false);
        }
    }

    /**
     * 当本条记录返回错误码0表示正常返回，否则不正常。
     */
    @Override
    public boolean isOK()
    {
        return "0".equals(this.resultcode);
    }

}
