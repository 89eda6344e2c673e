/*
 * Checks the state of the app named by a reminder event. The constructor finds the matching
 * AppDataInfo, and init parses the reply through the base classes, then passes that app record to
 * the inherited convert. The three predicates map resultcode to: install needed ("2"), version
 * notice ("3" or "4") and app usable ("0" or "1").
 */
package com.welmerex.mobileark.net.rsp;

import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.obj.RemindEventInfo;
import com.welmerex.mobileark.net.rsp.app.CheckAppInfoRsp;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;

public class CheckEventInfoRsp extends CheckAppInfoRsp
{

    public AppDataInfo appInfo;

    public CheckEventInfoRsp(RemindEventInfo eventInfo)
    {
        setMsgno(262163);

        // Looks the app up by the event's id and type. When AppManager has none, a fresh record is
        // built with only the event's app id and version, so appInfo is never null after the
        // constructor.
        appInfo = AppManager.getInstance().getApp(eventInfo.appid, eventInfo.apptype);
        if(appInfo == null)
        {
            appInfo = new AppDataInfo(); // 构造一个出来尝试安装
            appInfo.appid_ = eventInfo.appid;
            appInfo.version_ = eventInfo.appversion;
        }

    }

    @Override
    public void init(HttpResponse httpresponse)
    {
        // super.init must run first, so resultcode and the parsed body are in place before convert
        // is called.
        super.init(httpresponse);

        convert(appInfo);
    }

    /**
     * 本条记录需要安装应用，是的话返回true，否则返回false。
     */
    public boolean isNeedInstallation()
    {
        return StringUtils.isNotEmpty(resultcode) && "2".equals(resultcode);
    }

    /**
     * 本条记录需要进行版本提醒，是的话返回true，否则返回false。
     */
    public boolean isNeedNote()
    {
        return StringUtils.isNotEmpty(resultcode) && ("4".equals(resultcode) || "3".equals(resultcode));
    }

    /**
     * 本条记录应用是否可以使用。
     */
    public boolean isAppPermit()
    {
        return StringUtils.isNotEmpty(resultcode) && ("0".equals(resultcode) || "1".equals(resultcode));
    }
}
