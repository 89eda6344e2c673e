/*
 * Sends a web-page share (title, link, description, image) to WeChat, QQ or Qzone through the
 * vendor SDKs, using the app IDs from shareAppConstants. Each entry point first drops the request
 * when the title or link is empty. The WeChat path builds a webpage message and hands it to the
 * installed WeChat app. The QQ paths fill a Bundle according to shareType and post the SDK call to
 * the main thread, and results come back through the caller's IUiListener.
 */
package com.welmerex.mobileark.sharestore;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.welmerex.mobileark.model.ShareInfo;
import com.welmerex.mos.connect.util.StringUtils;
import com.gzgas.mobileark.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

/**
 * @ClassName: shareUtils
 * @Description: 第三方分享
 */
public final class shareUtils
{

	private static final String TAG = shareUtils.class.getSimpleName();

	public static final String ERR_OK = "ErrCode.ERR_OK"; // 发送成功

	public static final String ERR_COMM = "ErrCode.ERR_COMM"; // 一般错误

	public static final String ERR_USER_CANCEL = "ErrCode.ERR_USER_CANCEL"; // 用户取消错误

	public static final String ERR_SENT_FAILED = "ErrCode.ERR_SENT_FAILED"; // 发送失败

	public static final String ERR_AUTH_DENIED = "ErrCode.ERR_AUTH_DENIED"; // 发送被拒绝

	public static final String ERR_UNSUPPORT = "ErrCode.ERR_UNSUPPORT"; // 不支持错误

	public static final String ERR_BAN = "ErrCode.ERR_BAN"; // 登录鉴权失败

	/**
	 * @Function shareUtils.shareToWeChatFriend
	 * @Description 分享到微信
	 * @Parameter @param mContext
	 * @Parameter @param mpShareInfo
	 * @Parameter @param shareType 微信分享场景
	 */
	public static final void shareToWeChatFriend(final Context mContext,
	        ShareInfo mpShareInfo, int shareType)
	{
		// The do/while(false) block exists only so that break can end the method early; an empty
		// title or link ends it with no toast and no share.
		do
		{
			if (StringUtils.isEmpty(mpShareInfo.title)
			        || StringUtils.isEmpty(mpShareInfo.link)) break;
			IWXAPI wxApi = WXAPIFactory.createWXAPI(mContext,
			        shareAppConstants.WX_APP_ID);
			// When WeChat is not installed, only a short toast is shown and no request is built.
			if (!wxApi.isWXAppInstalled())
			{// 未安装微信
				Toast.makeText(mContext, R.string.uninstallwechat,
				        Toast.LENGTH_SHORT).show();
			}
			else
			{
				// Only the link is trimmed; the title and description go into the message as
				// given.
				String url = mpShareInfo.link.trim();
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = url;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = mpShareInfo.title;
				msg.description = mpShareInfo.desc;

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// Transaction ids are "text" plus the current milliseconds, e.g. "text1234" at
				// 1234 ms, so sends in different milliseconds get different ids.
				req.transaction = buildTransaction("text");
				req.message = msg;
				// shareType is passed straight through as the WeChat scene, so this one method
				// serves both friend chat and Moments, depending on the value the caller passes.
				req.scene = shareType;
				wxApi.sendReq(req);
			}
		} while (false);

	}

	/**
	 * @Function shareUtils.shareToWeChatHome
	 * @Description 分享到微信朋友圈
	 * @Parameter @param mContext
	 * @Parameter @param mpShareInfo
	 * @Parameter @param shareType 微信分享场景
	 */
	public static final void shareToWeChatHome(final Context mContext,
	        ShareInfo mpShareInfo, int shareType)
	{
		// Behaves exactly like shareToWeChatFriend; the target is chosen only by the shareType
		// scene value the caller passes.
		shareToWeChatFriend(mContext, mpShareInfo, shareType);
	}

	/**
	 * @Function shareUtils.shareToQQ
	 * @Description 分享到qq
	 * @Parameter @param mContext
	 * @Parameter @param mpShareInfo
	 * @Parameter @param shareListener
	 * @Parameter @param shareType
	 */
	public static final void shareToQQ(final Context mContext,
	        ShareInfo mpShareInfo, final IUiListener shareListener, int shareType)
	{
		try
		{
			do
			{
				if (StringUtils.isEmpty(mpShareInfo.title)
				        || StringUtils.isEmpty(mpShareInfo.link)) break;

				final Tencent mTencent = Tencent.createInstance(
				        shareAppConstants.QQ_APP_ID, mContext);
				// 转换成需要的格式
				final Bundle params = new Bundle();
				// Only shareType 1 fills the bundle; any other value still posts the share, but
				// with an empty bundle.
				switch (shareType)
				{
					case 1:// 分享文章或视频
					{
						params.putString("title",
						        mpShareInfo.title);
						params.putString("summary",
						        mpShareInfo.desc);
						params.putString("targetUrl",
						        mpShareInfo.link);
						params.putString("imageUrl",
						        mpShareInfo.imgUrl);

					}
						break;
					default:
						break;
				}
				// The SDK call is posted to the main-thread handler and runs later, so exceptions
				// it throws fall outside this try block; the cast inside requires mContext to be
				// an Activity.
				ThreadManager.getMainHandler().post(new Runnable()
				{
					@Override
					public void run()
					{
						if (mTencent != null)
						{
							mTencent.shareToQQ((Activity) mContext, params,
							        shareListener);
						}
					}
				});
			} while (false);
		}
		catch (Exception e)
		{
			// 分享失败时忽略异常
		}
	}

	/**
	 * @Function shareUtils.shareToQzone
	 * @Description qq空间分享
	 * @Parameter @param mContext
	 * @Parameter @param mpShareInfo
	 * @Parameter @param shareListener
	 * @Parameter @param shareType
	 */
	public static final void shareToQzone(final Context mContext,
	        ShareInfo mpShareInfo, final IUiListener shareListener, int shareType)
	{
		try
		{
			do
			{
				if (StringUtils.isEmpty(mpShareInfo.title)
				        || StringUtils.isEmpty(mpShareInfo.link)) break;
				final Tencent mTencent = Tencent.createInstance(
				        shareAppConstants.QQ_APP_ID, mContext);
				// 转换成需要的格式
				final Bundle params = new Bundle();
				final ArrayList<String> images = new ArrayList<String>();

				// For type 1 the type itself is stored as req_type, and the image goes in as a
				// list, unlike the single imageUrl string used for QQ.
				switch (shareType)
				{
					case 1:// 分享图文
					{
						params.putInt("req_type",
						        shareType);
						params.putString("title",
						        mpShareInfo.title);
						params.putString("summary",
						        mpShareInfo.desc);
						params.putString("targetUrl",
						        mpShareInfo.link);
						// The imgUrl is put in the image list, so the list always holds
						// exactly one entry.
						images.add(mpShareInfo.imgUrl);
						params.putStringArrayList("imageUrl", images);

					}
						break;
					// Type 4 stores only a null videoPath, with none of the title, summary or
					// link.
					case 4:// 分享视频
						params.putString("videoPath", null);
						break;
					default:
						break;
				}
				ThreadManager.getMainHandler().post(new Runnable()
				{
					@Override
					public void run()
					{
						if (mTencent != null)
						{
							mTencent.shareToQzone((Activity) mContext, params,
							        shareListener);
						}
					}
				});
			} while (false);
		}
		catch (Exception e)
		{
			// 分享失败时忽略异常
		}
	}

	/**
	 * With a null type the id is just the millisecond count, e.g. "1234".
	 */
	private static String buildTransaction(final String type)
	{
		return (type == null) ? String.valueOf(System.currentTimeMillis())
		        : type + System.currentTimeMillis();
	}
}
