/*
 * Base for response classes that parse a JSON HTTP reply: init reads the body, unzipping it when
 * the Content-Encoding header is gzip, keeps the text in strResult, parses it into jso, then
 * copies a result code and message into the inherited resultcode and resultmessage fields.
 * Subclasses call super.init first and then read jso, strResult or resultcode. isOK and
 * isSessionTimeOut judge the outcome from resultcode alone. Both branches of init follow the same
 * steps, but only the main-thread branch logs the text and collapses tripled quotes before
 * parsing.
 */
package com.welmerex.mobileark.net.rsp;

import android.os.Looper;

import com.welmerex.sprite.sdk.utils.Log;
import com.welmerex.mobileark.net.HttpUtil;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * @Title: BaseJsonResponseMsg.java
 * @Description: 基础的json返回消息类
 */
public class BaseJsonResponseMsg extends ResponseMsg
{

    // 用于将返回的json字符串转成json对象
    protected JSONObject jso;

    // 保存json字符串
    protected String strResult;
    /**
     * The response given to init. It is stored before any reading starts, so the reader thread and
     * getHttpresponse can reach it.
     */
    private HttpResponse httpresponse;

    @Override
    public void init(final HttpResponse httpresponser)
    {
        // 初始化并把json字符串转化成json对象
        httpresponse = httpresponser;
        // On the main thread the body is read on a worker thread, because network reads are not
        // allowed on the main thread. This call waits for that thread, so jso, strResult and
        // resultcode are set when init returns, and subclasses read them right after super.init.
        if(Looper.myLooper() == Looper.getMainLooper())
        {
            // The worker writes strResult, jso, resultcode and resultmessage straight into this
            // object; the join below makes those writes visible to the caller once it returns.
            Thread reader = new Thread()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // 检查返回消息结果
                        String code = (String)getHttpReponseHead(httpresponse).get("Content-Encoding");
                        // Only an exact, case-sensitive "gzip" value takes the unzip path; any
                        // other or missing encoding is read as UTF-8 text.
                        if(code != null && code.equals("gzip"))
                        {
                            strResult = HttpUtil.unGzip(httpresponse.getEntity().getContent());
                        }
                        else
                        {
                            HttpEntity entity = httpresponse.getEntity();

                            strResult = EntityUtils.toString(entity, "utf-8");
                        }

                        if(null != strResult)
                        {
                            Log.e(getClass().getSimpleName(), "init---" + strResult);
                            // Each run of three double quotes becomes one before parsing, so
                            // "name":"""abc""" turns into "name":"abc".
                            if(strResult.contains("\"\"\""))
                            {
                                strResult = strResult.replaceAll("\"\"\"", "\"");
                            }
                            Log.e(getClass().getSimpleName(), "init---" + strResult);

                            jso = new JSONObject(strResult);

                            // "resultcode" wins over "code", and "resultmessage" over "message":
                            // {"resultcode":0,"code":7} gives "0", {"code":7} gives "7". Values go
                            // through toString, so the number 0 and the string "0" both give "0".
                            if(jso.has("resultcode"))
                            { // 判断是否有返回结果码字段
                              // resultcode是返回结果码字段
                                resultcode = jso.get("resultcode").toString();
                            }
                            else if(jso.has("code"))
                            {
                                resultcode = jso.get("code").toString();
                            }
                            // 有返回消息字段则读取
                            if(jso.has("resultmessage"))
                            {
                                resultmessage = jso.get("resultmessage").toString();
                            }
                            else if(jso.has("message"))
                            {
                                resultmessage = jso.get("message").toString();
                            }
                        }

                    }
                    catch(Exception e)
                    {
                        // A failure while reading or parsing is only logged; fields not yet
                        // assigned keep their earlier values, so jso may stay null and a subclass
                        // reading it must allow for that.
                        e.printStackTrace();
                        // Logging the status line can fail as well, so it has its own catch and an
                        // exception here does not leave init either.
                        try
                        {
                            Log.e(getClass().getName(), "presponse ( Error ):  "
                                    + httpresponse.getStatusLine().toString(), e);
                        }
                        catch(Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                }
            };
            reader.start();
            try
            {
                // If the wait is interrupted, init returns at once, possibly before the worker has
                // set any field.
                reader.join();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            // Off the main thread the same steps run inline on the calling thread, without logging
            // the body or collapsing tripled quotes.
            try
            {
                String code = (String)getHttpReponseHead(httpresponse).get("Content-Encoding");
                if(code != null && code.equals("gzip"))
                {
                    strResult = HttpUtil.unGzip(httpresponse.getEntity().getContent());
                }
                else
                {
                    strResult = EntityUtils.toString(httpresponse.getEntity(), "utf-8");
                }

                if(null != strResult)
                {
                    jso = new JSONObject(strResult);

                    if(jso.has("resultcode"))
                    { // 判断是否有返回结果码字段
                      // resultcode是返回结果码字段
                        resultcode = jso.get("resultcode").toString();
                    }
                    else if(jso.has("code"))
                    {
                        resultcode = jso.get("code").toString();
                    }
                    // 有返回消息字段则读取
                    if(jso.has("resultmessage"))
                    {
                        resultmessage = jso.get("resultmessage").toString();
                    }
                    else if(jso.has("message"))
                    {
                        resultmessage = jso.get("message").toString();
                    }
                }

            }
            catch(Exception e)
            {
                e.printStackTrace();
                try
                {
                    Log.e(getClass().getName(), "presponse ( Error ):  "
                            + httpresponse.getStatusLine().toString(), e);
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the response passed to the last init call, or null before init.
     */
    public HttpResponse getHttpresponse()
    {
        return httpresponse;
    }

    /**
     * 当本条记录返回错误码0表示正常返回，否则不正常。
     */
    @Override
    public boolean isOK()
    {
        // "0" is the only success code; a null or empty code counts as failure.
        return StringUtils.isNotEmpty(resultcode) && "0".equals(resultcode);
    }

    /**
     * 当本条记录返回错误码为-100,1021表示session过期，其他不管。
     */
    public boolean isSessionTimeOut()
    {
        // Either "-100" or "1021" means the session has expired; any other code, including null,
        // gives false.
        return StringUtils.isNotEmpty(resultcode)
                && ("-100".equals(resultcode) || "1021".equals(resultcode));
    }
}
