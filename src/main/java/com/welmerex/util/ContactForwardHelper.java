/*
 * Forwards chat messages and other content to people and group chats through the shared
 * ImCoreHelperManger. Each public send...ToIM method walks the person list first and then the
 * group list, using each person's im_account or each group id as the target session.
 * sendMessageToIM dispatches a stored message to one private sender chosen by its body type.
 * Senders that need a local file check that it exists and copy it into the target session's
 * folders where needed; if it is missing, they show a toast and report RESULT_FAIL. Video senders
 * copy and send on a new thread with its own Looper, so they report their result before the send
 * happens.
 */
package com.welmerex.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.im.iminfo.YuntxGroupInfo;
import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.ForwardVideoItem;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.ui.activity.im.shortview.VideoPlayFullScreenActivity;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.utils.FileUtil;
import com.welmerex.rtc.service.store.dataobj.content.ContentParser;
import com.welmerex.rtc.service.store.dataobj.content.ImageContent;
import com.gzgas.mobileark.R;

import java.io.File;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 将消息转发给联系人和群聊
 */
public class ContactForwardHelper {
	public static final int RESULT_OK = 1;					//转发成功
	public static final int RESULT_FAIL = 2;				//转发失败
	public static final String RESULT = "result";			//转发结果
	
	private static ContactForwardHelper instance = null;
	private Context context;

	/**
	 * Not synchronized. The context from the first call is stored for toasts, and contexts passed
	 * on later calls are ignored.
	 */
	public static ContactForwardHelper getInstance(Context context) {
		if (instance == null) {
			instance = new ContactForwardHelper();
			instance.context = context;
		}
		return instance;
	}
	
	/**
	 * 转发IM消息
	 */
	public int sendIMMessageToIM(YuntxBaseMsg yuntxBaseMsg, List<EnterDetailInfo> personList, List<YuntxGroupInfo> groupchatList) {
		// One failed recipient makes the overall result RESULT_FAIL, but the loops still send to
		// every remaining person and group.
		int result = RESULT_OK;
		for (EnterDetailInfo detailInfo: personList) {
			if (sendMessageToIM(yuntxBaseMsg, detailInfo.im_account) == RESULT_FAIL) {
				result = RESULT_FAIL;
			}
		}
		for (YuntxGroupInfo info: groupchatList) {
			if (sendMessageToIM(yuntxBaseMsg, info.getGroupid()) == RESULT_FAIL) {
				result = RESULT_FAIL;
			}
		}
		return result;
	}

	/**
	 * 转发文本消息
	 */
	public int sendTextMessageToIM(String text, List<EnterDetailInfo> personList, List<YuntxGroupInfo> groupchatList) {
		// Same rule as sendIMMessageToIM, but the private text sender always returns RESULT_OK, so
		// this result never changes.
		int result = RESULT_OK;
		for (EnterDetailInfo detailInfo: personList) {
			if (sendTextMessage(text, detailInfo.im_account) == RESULT_FAIL) {
				result = RESULT_FAIL;
			}
		}
		for (YuntxGroupInfo info: groupchatList) {
			if (sendTextMessage(text, info.getGroupid()) == RESULT_FAIL) {
				result = RESULT_FAIL;
			}
		}
		return result;
	}
	
	/**
	 * 转发微圈消息
	 */
	public int sendCircleMessageToIM(String shareMsg,String data, List<EnterDetailInfo> personList, List<YuntxGroupInfo> groupchatList) {
		// result is never changed, so callers get RESULT_OK whatever sendMessage_Share does. The
		// share text and data go unchanged to each person and group.
		int result = RESULT_OK;
		for (EnterDetailInfo detailInfo: personList) {
			 ImCoreHelperManger.getInstance().sendMessage_Share(detailInfo.im_account, shareMsg, data);
		}
		for (YuntxGroupInfo info: groupchatList) {
			ImCoreHelperManger.getInstance().sendMessage_Share(info.getGroupid(), shareMsg, data);
		}
		return result;
	}
	
	/**
	 * 转发频道消息
	 */
	public int sendChannelMessageToIM(String shareMsg,String data, List<EnterDetailInfo> personList, List<YuntxGroupInfo> groupchatList) {
		// Same body as sendCircleMessageToIM.
		int result = RESULT_OK;
		for (EnterDetailInfo detailInfo: personList) {
			 ImCoreHelperManger.getInstance().sendMessage_Share(detailInfo.im_account, shareMsg, data);
		}
		for (YuntxGroupInfo info: groupchatList) {
			ImCoreHelperManger.getInstance().sendMessage_Share(info.getGroupid(), shareMsg, data);
		}
		return result;
	}
	
	/**
	 * 转发网页消息
	 */
	public int sendHtml5MessageToIM(String shareMsg,String data, List<EnterDetailInfo> personList, List<YuntxGroupInfo> groupchatList) {
		// Same body as sendCircleMessageToIM.
		int result = RESULT_OK;
		for (EnterDetailInfo detailInfo: personList) {
			 ImCoreHelperManger.getInstance().sendMessage_Share(detailInfo.im_account, shareMsg, data);
		}
		for (YuntxGroupInfo info: groupchatList) {
			ImCoreHelperManger.getInstance().sendMessage_Share(info.getGroupid(), shareMsg, data);
		}
		return result;
	}
	
	/**
	 * 转发图片消息
	 */
	public int sendImageMessageToIM(String filePath, List<EnterDetailInfo> personList, List<YuntxGroupInfo> groupchatList) {
		// The path is sent as given, with no existence check, using the same arguments
		// sendImageMessage passes after its check.
		int result = RESULT_OK;
		for (EnterDetailInfo detailInfo: personList) {
			ImCoreHelperManger.getInstance().sendMessage_Image(
					GlobalConfig.im_account, detailInfo.im_account, filePath, true, 0);
		}
		for (YuntxGroupInfo info: groupchatList) {
			ImCoreHelperManger.getInstance().sendMessage_Image(
					GlobalConfig.im_account, info.getGroupid(), filePath, true, 0);
		}
		return result;
	}
	
	/**
	 * 转发小视频消息
	 */
	public int sendVideoMessageToIM(ForwardVideoItem forwardVideoItem, List<EnterDetailInfo> personList, List<YuntxGroupInfo> groupchatList) {
		// Each recipient starts its own copy-and-send thread. Per-recipient results are dropped,
		// so this returns RESULT_OK even when the file is missing and a toast is shown.
		int result = RESULT_OK;
		for (EnterDetailInfo detailInfo: personList) {
			 sendVideoMessage(forwardVideoItem.filePath, forwardVideoItem.thumbnailPath, detailInfo.im_account);
		}
		for (YuntxGroupInfo info: groupchatList) {
			sendVideoMessage(forwardVideoItem.filePath, forwardVideoItem.thumbnailPath, info.getGroupid());
		}
		return result;
	}
	
	public int sendMessageToIM(YuntxBaseMsg yuntxBaseMsg, String sessionid) {
		// Starts as RESULT_FAIL, so a body type with no case, such as 5, is reported as failed
		// without sending anything or showing a toast.
		int result = RESULT_FAIL;
		switch (yuntxBaseMsg.getMessagebodytype()) {
			case 1:
				result = sendTextMessage(yuntxBaseMsg, sessionid);
				break;
			case 2:
				result = sendImageMessage(yuntxBaseMsg, sessionid);
				break;
			case 3:
				result = sendFileMessage(yuntxBaseMsg, sessionid);
				break;
			case 4:
				result = sendVoiceMessage(yuntxBaseMsg, sessionid);
				break;
			case 13:
				result = sendVideoMessage(yuntxBaseMsg, sessionid);
				break;
			case 15:
				result = sendBigVideoMessage(yuntxBaseMsg, sessionid);
				break;
			case 16:
				result = sendCloudFileMessage(yuntxBaseMsg, sessionid);
				break;
			case 17:
				result = sendAllShareMessage(yuntxBaseMsg, sessionid);
				break;
			case 21:
				result = sendSelfEmoji(yuntxBaseMsg, sessionid);
				break;
			case 22:
				result = sendFhEmoji(yuntxBaseMsg, sessionid);
				break;
		}
		return result;
	}
	
	/**
	 * 转发文本消息
	 */
	private int sendTextMessage(YuntxBaseMsg yunmsg, String sessionid) {
		// Keeps the original message's user data; the text-only overload below sends an empty
		// string instead.
		ImCoreHelperManger.getInstance().sendMessage_Txt(
				GlobalConfig.im_account, sessionid, yunmsg.getText(), yunmsg.getUserdata(),0);
		return RESULT_OK;
	}
	
	/**
	 * 转发文本消息
	 */
	private int sendTextMessage(String text, String sessionid) {
		ImCoreHelperManger.getInstance().sendMessage_Txt(
				GlobalConfig.im_account, sessionid, text, "",0);
		return RESULT_OK;
	}
	
	/**
	 * 转发图片消息
	 */
	private int sendImageMessage(YuntxBaseMsg yunmsg, String sessionid) {
		int result = RESULT_OK;
		String imagefilePath = null;
		// Without a stored file name, the message's own local path is used. Otherwise the file is
		// looked up in the image folder of the chat that IMUtil.getImFileChatId picks for this
		// message.
		if (StringUtil.isEmpty(yunmsg.getFilename()))	{
			imagefilePath = yunmsg.getLocalpath();
		} else {
			imagefilePath = IMUtil.getImageSavePath(IMUtil.getImFileChatId(yunmsg))+yunmsg.getFilename();
		}
		File file = new File(imagefilePath);
		if (file.exists()) {
			ImCoreHelperManger.getInstance().sendMessage_Image(
					GlobalConfig.im_account, sessionid, imagefilePath, true, 0);
		} else {
			result = RESULT_FAIL;
			showToast(Utils.getString(R.string.contact_file_not_exit));
		}
		return result;
	}
	
	/**
	 * 转发文件消息
	 */
	private int sendFileMessage(YuntxBaseMsg yunmsg, String sessionid) {
		int result = RESULT_OK;
		// The file goes out from the message's local path together with its remote path; nothing
		// is copied into the target session.
		String filePath = yunmsg.getLocalpath();
		File file = new File(filePath);
		if (file.exists()) {
			ImCoreHelperManger.getInstance().sendMessage_FileTrans(
					GlobalConfig.im_account, sessionid, filePath, yunmsg.getRemotepath());
		} else {
			result = RESULT_FAIL;
			showToast(Utils.getString(R.string.contact_file_not_download));
		}
		return result;
	}
	
	/**
	 * 转发语音消息
	 */
	private int sendVoiceMessage(YuntxBaseMsg yunmsg, String sessionid) {
		int result = RESULT_OK;
		// The source file is looked up under the audio folder of the message's original session,
		// not the target one.
		String audiofilePath = IMUtil.getAudioSavePath(yunmsg.getSessionid()) +yunmsg.getFilename();
		File file = new File(audiofilePath);
		if (file.exists()) {
			// The file is copied into the target session's audio folder only when no file of that
			// name is there yet, so an existing file is reused as it is.
			String sendFilePath = IMUtil.getAudioSavePath(sessionid)+yunmsg.getFilename();
			File destfile = new File(sendFilePath);
			if (!destfile.exists()) {
				FileUtil.copyFile(file, destfile);
			}
			// The duration string loses its last character before parsing, so "15s" sends 15. An
			// empty duration makes substring throw, and a non-numeric remainder makes parseInt
			// throw.
			ImCoreHelperManger.getInstance().sendMessage_Voice(
					GlobalConfig.im_account, sessionid,  Integer.parseInt(yunmsg.getDuration()
					.substring(0, yunmsg.getDuration().length() - 1)), sendFilePath,0);
		} else {
			result = RESULT_FAIL;
			showToast(Utils.getString(R.string.contact_file_not_download));
		}
		return result;
	}
	
	/**
	 * 转发小视频消息
	 */
	private int sendVideoMessage(YuntxBaseMsg yunmsg, final String sessionid) {
		int result = RESULT_OK;
		String filePath = yunmsg.getLocalpath();
		String thumbnailPath = yunmsg.getThumbnaillocalpath();
		// Without a stored thumbnail path, one is derived from the original session and the file
		// name.
		if(thumbnailPath == null) {
			thumbnailPath = YuntxImUtil.getThumbnailPath(
					yunmsg.getSessionid(), yunmsg.getFilename());
		}
		final File thumbnailFile = new File(thumbnailPath);
		final File file = new File(filePath);
		if (file.exists()) {
			final File destfile = new File(YuntxImUtil.getThumbnailPath(
					sessionid, yunmsg.getFilename()));
			// The thumbnail and video paths are switched to the target session, and the thumbnail
			// path is also stored in VideoPlayFullScreenActivity's static field.
			thumbnailPath = YuntxImUtil.getThumbnailPath(sessionid, yunmsg.getFilename());
			VideoPlayFullScreenActivity.thumbnailVideoPath = thumbnailPath;
			filePath =YuntxImUtil.getSmallVideoPath(sessionid, yunmsg.getFilename());
			final File filePathFile = new File(filePath);
			final String filePath2 = filePath;
			final String thumbnailPath2 = thumbnailPath;
			// Copying and sending run off the calling thread. Looper.prepare lets code that needs
			// a Looper, such as toasts, run there. The loop quits once a toast shown there is done,
			// and the thread ends.
			new Thread(new Runnable() {

				@Override
				public void run() {
					Looper.prepare();
					// Only the target thumbnail is checked. If it already exists, neither file is
					// copied, and whatever video is already at filePath2 is sent.
					if (!destfile.exists()) {
						FileUtil.copyFile(thumbnailFile, destfile);
						FileUtil.copyFile(file, filePathFile);
					}
					ImCoreHelperManger.getInstance().sendMessage_ShortVideo(
							GlobalConfig.im_account, sessionid, filePath2, thumbnailPath2);
					quitAfterToasts();
					Looper.loop();
				}
			
			}).start();
			
		} else {
			result = RESULT_FAIL;
			showToast(Utils.getString(R.string.contact_file_not_download));
		}
		// RESULT_OK is returned as soon as the thread starts, before any copy or send finishes.
		return result;
	}
	
	/**
	 * 转发小视频消息
	 */
	private int sendVideoMessage(String filePath, String thumbnailPath, final String sessionid) {
		int result = RESULT_OK;
		// Same flow as the message-based overload, but the thumbnail path is taken as given and
		// both target paths are named after the video file's own name.
		final File thumbnailFile = new File(thumbnailPath);
		final File file = new File(filePath);
		if (file.exists()) {
			final File destfile = new File(YuntxImUtil.getThumbnailPath(
					sessionid, file.getName()));
			// The chained assignment stores the target thumbnail path both in the local variable
			// and in the static field.
			thumbnailPath = VideoPlayFullScreenActivity.thumbnailVideoPath = YuntxImUtil.getThumbnailPath(sessionid, file.getName());
			final File filePathFile = new File(YuntxImUtil.getSmallVideoPath(sessionid, file.getName()));
			filePath = YuntxImUtil.getSmallVideoPath(sessionid, file.getName());
			final String filePath2 = filePath;
			final String thumbnailPath2 = thumbnailPath;
			new Thread(new Runnable() {

				@Override
				public void run() {
					Looper.prepare();
					if (!destfile.exists()) {
						FileUtil.copyFile(thumbnailFile, destfile);
						FileUtil.copyFile(file, filePathFile);
					}
					ImCoreHelperManger.getInstance().sendMessage_ShortVideo(
							GlobalConfig.im_account, sessionid, filePath2, thumbnailPath2);
					quitAfterToasts();
					Looper.loop();
				}
			
			}).start();
			
		} else {
			result = RESULT_FAIL;
			showToast(Utils.getString(R.string.contact_file_not_download));
		}
		return result;
	}
	
	/**
	 * 转发云视频消息
	 */
	private int sendBigVideoMessage(final YuntxBaseMsg yunmsg, final String sessionid) {
		// Fails unless the message's user data yields a non-empty big-video string. Both failure
		// branches show the same toast.
		int result = RESULT_FAIL;
		String filePath = yunmsg.getLocalpath();
		if (!"".equals(YuntxImUtil.getBigVideoString(yunmsg.getUserdata()))){
			boolean fileExists = false;
			final File file = new File(filePath);
			if (file.exists()) {
				fileExists = true;
			}
			if (!fileExists ) {
				// When the local file is missing, a second location under the media center root is
				// tried, but only for messages the logged-in user sent.
				if (!yunmsg.getFrom().equals(IMUtil.getMineLoginName())) {
					// 不是自己的，所以不用判断
				} else {
					final File mineFile = new File(AppConstant.getMediaCenterRootPath(
							Global.getInstance().getContext()) + yunmsg.getFilename());
					if (mineFile.exists()) {
						fileExists = true;
						filePath = AppConstant.getMediaCenterRootPath(Global.getInstance().getContext()) + yunmsg.getFilename();
					}
				}
			}
			final String threadFilePath = filePath;
			if (fileExists) {
				result = RESULT_OK;
				new Thread(new Runnable() {

					@Override
					public void run() {
						Looper.prepare();
						// The image path swaps .MP4 or .mp4 for .jpg wherever either appears; for
						// example, /x/a.mp4 becomes /x/a.jpg. The thumbnail that is sent instead
						// comes from the original session's image folder with a small_ prefix.
						YuntxImUtil.createVideolImage(threadFilePath.replace(".MP4",".jpg").replace(".mp4",".jpg"),sessionid);
						ImCoreHelperManger.getInstance().sendMessage_Video(
								GlobalConfig.im_account,sessionid, threadFilePath,
								IMUtil.getImageSavePath(yunmsg.getSessionid())+ "small_"
								+yunmsg.getFilename().replace(".MP4", ".jpg").replace(".mp4", ".jpg"),
								yunmsg.getDuration(),true);
						quitAfterToasts();
						Looper.loop();
					}
				
				}).start();
			} else {
				showToast(Utils.getString(R.string.contact_file_not_download));
			}
		} else {
			showToast(Utils.getString(R.string.contact_file_not_download));
		}
		return result;
	}
	
	/**
	 * 转发云文件消息
	 */
	private int sendCloudFileMessage(YuntxBaseMsg yunmsg, String sessionid) {
		// Only the remote path and user data are sent, so no local file is needed and the result
		// is always RESULT_OK.
		ImCoreHelperManger.getInstance().sendMessage_cloudfile(
				GlobalConfig.im_account, sessionid, yunmsg.getRemotepath() ,
				yunmsg.getUserdata() ,0);
		return RESULT_OK;
	}
	
	/**
	 * 转发分享消息（转发个人）
	 */
	private int sendAllShareMessage(YuntxBaseMsg yunmsg, String sessionid) {
		// Unlike the other senders, this call passes no sender account.
		ImCoreHelperManger.getInstance().sendMessage_Share(sessionid,  
				yunmsg.getText(), yunmsg.getUserdata());
		return RESULT_OK;
	}
	
	/**
	 * 转发自定义表情
	 */
	private int sendSelfEmoji(YuntxBaseMsg yunmsg, String sessionid) {
		int result = RESULT_OK;
		String filePath = null;
		// With no stored file name, the name is taken from the local path and written back into
		// the message. This changes the caller's object and the paths built below.
		if (StringUtil.isEmpty(yunmsg.getFilename()))	{
			filePath = yunmsg.getLocalpath();
			yunmsg.setFilename(new File(filePath).getName());
		} else {
			filePath = IMUtil.getImageSavePath(yunmsg.getSessionid()) + yunmsg.getFilename();
		}
		File file = new File(filePath);
		if(file.exists()){
			String sendFilePath = IMUtil.getImageSavePath(sessionid)+yunmsg.getFilename();
			File destfile = new File(sendFilePath);
			if (!destfile.exists()) {
				FileUtil.copyFile(file, destfile);
			}
			// The first-frame image is looked up for the original session; if it is missing, the
			// message's thumbnail path is sent in its place.
			String firstFrame = IMUtil.getGifFirstFrameSavePath(yunmsg.getSessionid(),yunmsg.getFilename());
			File file1 = new File(firstFrame);
			if (!file1.exists()) {
				firstFrame = yunmsg.getThumbnaillocalpath();
			}
			ImCoreHelperManger.getInstance().sendMessage_emoji(
					GlobalConfig.im_account, sessionid, sendFilePath, 
					yunmsg.getRemotepath(), firstFrame,0);
		}else{
			result = RESULT_FAIL;
			showToast(Utils.getString(R.string.contact_file_not_download));
		}
		return result;
	}
	
	/**
	 * 转发精灵表情
	 */
	private int sendFhEmoji(YuntxBaseMsg yunmsg, String sessionid) {
		IMCommNormalMessage msg = new IMCommNormalMessage();
		// The remote path is wrapped as message content so that ContentParser can produce the
		// ImageContent whose emojicode is sent.
		msg.content = yunmsg.getRemotepath();
		ImageContent file = ContentParser.getImage(msg);
		ImCoreHelperManger.getInstance().sendMessage_FhEmoji(
				GlobalConfig.im_account, sessionid, file.emojicode ,0);
		return RESULT_OK;
	}
	
    /** Ends this thread's loop after long enough for a toast shown on it. */
    private static void quitAfterToasts() {
        // Must run after Looper.prepare on this thread, because Looper.myLooper returns null on a
        // thread without one.
        final Looper looper = Looper.myLooper();
        new Handler(looper).postDelayed(new Runnable() {
            @Override
            public void run() {
                // quitSafely still delivers messages that are due before the quit time, then makes
                // Looper.loop return.
                looper.quitSafely();
            }
        }, 5000);
    }

    /**
     * 以Toast形式显示消息
     */
    private void showToast(String prompt) {
    	// Null or empty prompts are skipped. Toast.makeText needs a Looper on the calling thread,
    	// which the worker threads above get from Looper.prepare.
    	if (StringUtils.isNotEmpty(prompt)) {
    		Toast.makeText(context, prompt, Toast.LENGTH_SHORT).show();
    	}
    }
}
