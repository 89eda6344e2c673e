/*
 * Receives share intents from other apps and turns the shared text or images into YuntxBaseMsg
 * items. intentSend picks a handler by action and MIME type, and each handler builds one message,
 * or a list for several images, then calls goToShowActivity. goToShowActivity re-targets the
 * incoming intent to the welcome screen when no main activity exists, otherwise to the group or
 * person picker with the message attached as forward_data. Each image is resolved to a file path
 * and rejected if it lies inside the app's own data directory; otherwise it is either copied and
 * rotated into a temp file or compressed into a thumbnail. On tablets the intent is not processed
 * at all.
 */
package com.welmerex.mobileark.ui.activity.im;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.mediaselector.util.ImageUtil;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.utils.MD5Utils;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.FileUtils;
import com.welmerex.util.IMUtil;
import com.welmerex.util.Utils;
import com.gzgas.mobileark.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ImShareActivity extends Activity {

	/**
	 * The incoming share intent. It is re-targeted and forwarded as it is, so its original action,
	 * type and extras go along with it.
	 */
	private Intent intent;
	private String sharedText;
	private YuntxBaseMsg mItem;
	private ArrayList<YuntxBaseMsg> itemList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_im_share);
		if(!ActivityUtil.isPad(this))
		{
			intent = getIntent();
			itemList = new ArrayList<YuntxBaseMsg>();
			intentSend();
		}
	}

	/*
	 * 判断分享类型
	 */
	private void intentSend() {

		String action = intent.getAction();
		String type = intent.getType();
		// ACTION_SEND with any other type, and any action other than the two sends, fall through
		// without calling finish.
		if (Intent.ACTION_SEND.equals(action) && type != null) {
			if ("text/plain".equals(type)) {
				handleSendText(intent); // Handle text being sent
			} else if (type.startsWith("image/")) {
				handleSendImage(intent); // Handle single image being sent
			}
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
			if (type.startsWith("image/")) {
				handleSendMultipleImages(intent); // Handle multiple images being sent
			}
			else{
				Toast.makeText(this, "抱歉，暂不支持此类型的分享。", Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}

	/*
	 * 分享类型的跳转和消息封装
	 */
	private void goToShowActivity(YuntxBaseMsg mItem,ArrayList<YuntxBaseMsg> yuntxBaseMsgList){
		
		//未登录状态
		ComponentName cn = null;
		if(ActivityManager.getScreenManager().getMainActivity()==null){
		
			//跳转到登陆
			cn = new ComponentName(this, "com.welmerex.mobileark.ui.activity.WelcomeActivity");
		
		  if (yuntxBaseMsgList!=null) {
			  intent.putExtra("ACTION_TYPE", Intent.ACTION_SEND_MULTIPLE);
		  }else{
			  intent.putExtra("ACTION_TYPE", Intent.ACTION_SEND);
		  }
		  
		  intent.putExtra("Im_Share_ACTION", true);
		  intent.setComponent(cn);
		  startActivity(intent);
		  finish();
		}
		//登陆状态
		else{
			//跳转到选择群或人
			cn = new ComponentName(this,"com.welmerex.mobileark.ui.activity.StartGroupChatActivity");
			intent.setComponent(cn);
			intent.putExtra("type", "forward_to_im");
			intent.putExtra("forward_data_type", "forward_data_im_message");
			
			// A non-null list means a multi-image share; otherwise the single item is sent under
			// the same forward_data key.
			if (yuntxBaseMsgList!=null) {
				intent.putExtra("forward_data", yuntxBaseMsgList);
			}
			else {
				intent.putExtra("forward_data", mItem);
			}
			
			startActivity(intent);
			finish();
		}
		
	}
	
	/*
	 * 分享文本
	 */
	private void handleSendText(Intent intent) {

		sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
		intent.getStringExtra(Intent.EXTRA_TITLE);

		if(sharedText!=null)
		{
			mItem = new YuntxBaseMsg();
			mItem.setText(sharedText);
			// Body type 1 marks text; images use 2 and GIFs 21.
			mItem.setMessagebodytype(1);
			goToShowActivity(mItem,null);
		}
	}

	/*
	 * 分享图片
	 */
	@TargetApi(16)
	private void handleSendImage(Intent intent) {
		
		Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (imageUri == null) {
			return;
		}
		//分享文本兼容
		String stringUri =imageUri.getScheme();
		if (stringUri==null) {
			stringUri = imageUri.getPath();
		}
		else if("file".equals(stringUri))
		  {
				// For a file URI the clip data's text is sent instead of the image; a clip without
				// text ends the share.
				ClipData clipData = intent.getClipData();
				CharSequence clipText = (clipData != null && clipData.getItemCount() > 0) ? clipData.getItemAt(0).getText() : null;
				if (clipText == null) {
					finish();
					return;
				}
				String sharedText=clipText.toString(); 
				mItem = new YuntxBaseMsg();
				mItem.setText(sharedText);
				mItem.setMessagebodytype(1);
				goToShowActivity(mItem,null);
		  }
		//分享图片
		else {
			  if("content".equals(stringUri))
			  {
					if (imageUri != null) {
						// A null path, or a path inside the app's own data directory, ends the
						// share without sending anything.
						String path = FileUtils.getRealPathFromUri(this, imageUri);
						if (path == null || isInAppDataDir(path)) {
							finish();
							return;
						}
						mItem = new YuntxBaseMsg();
						int type = 2;
						// Thumbnail target: the media thumbnail directory plus the MD5 of the
						// source path, so the same source always maps to the same thumbnail file.
						String sFile = new StringBuffer().append(AppConstant.getMediaCenterPicThumbPath(Global.getInstance().getContext())).append(MD5Utils.GetMD5Code(path)).append(".jpg").toString();
						
						String picThubPath = path;
						boolean isPotration = Utils.isRotaing(path);
						if (isPotration) {//旋转后，存入消息表的是旋转后的路径
							String outputPath = Utils.getSysDirectory("im_files")
									+ "/temp/";
							File newFile = new File(outputPath);
							if (!newFile.exists()) {
								newFile.mkdirs();
							}
							// Spaces and colons in the time stamp are replaced with underscores so
							// it can be used as a file name in the temp folder.
							String currentTime = IMUtil.getnowTime().replace(
									" ", "_");
							currentTime = currentTime.replace(":", "_");

							String filepath = outputPath + currentTime + ".jpg";
							Utils.copyFile(path, filepath);
							IMUtil.rotaingDegreeImage(filepath);
							picThubPath = filepath;

						} else {
							// If compression fails, the original path is kept.
							boolean bln = ImageUtil.compressBitmapWithLibJpegTurbo(false, path, sFile);
							if (bln) {
								picThubPath = sFile;
							}
						}
						// For GIFs the original file is sent and the processed image serves only
						// as the thumbnail; for other images the processed image is sent.
						if (path.endsWith(".gif")) {// gif图片
							mItem.setLocalpath(path);
							mItem.setThumbnaillocalpath(picThubPath);
							type = 21;
						} else {
							mItem.setLocalpath(picThubPath);
						}
						mItem.setMessagebodytype(type);
						goToShowActivity(mItem,null);
					}
			  }
		  }
	}

	/*
	 * 分享多张图片
	 */
	private void handleSendMultipleImages(Intent intent) {
		ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		if (imageUris != null) 
		{
			for (Uri image : imageUris) {
				String path = FileUtils.getRealPathFromUri(this, image);
				// Unresolvable URIs and files inside the app's data directory are skipped, and the
				// remaining images are still processed.
				if (path == null || isInAppDataDir(path)) {
					continue;
				}
				mItem = new YuntxBaseMsg();
				
				int type = 2;
				String sFile = new StringBuffer().append(AppConstant.getMediaCenterPicThumbPath(Global.getInstance().getContext())).append(MD5Utils.GetMD5Code(path)).append(".jpg").toString();
				
				String picThubPath = path;
				boolean isPotration = Utils.isRotaing(path);
				if (isPotration) {//旋转后，存入消息表的是旋转后的路径
					String outputPath = Utils.getSysDirectory("im_files")
							+ "/temp/";
					File newFile = new File(outputPath);
					if (!newFile.exists()) {
						newFile.mkdirs();
					}

					File oldFile = new File(path);
					String fileName = oldFile.getName();
					// Unlike the single-image case, the rotated copy keeps the source file name.
					String filepath = outputPath + fileName;
					Utils.copyFile(path, filepath);
					IMUtil.rotaingDegreeImage(filepath);
					picThubPath = filepath;
				} else {
					boolean bln = ImageUtil.compressBitmapWithLibJpegTurbo(false, path, sFile);
					if (bln) {
						picThubPath = sFile;
					}
				}
				if (path.endsWith(".gif")) {// gif图片
					mItem.setLocalpath(path);
					mItem.setThumbnaillocalpath(picThubPath);
					type = 21;
				} else {
					mItem.setLocalpath(picThubPath);
				}
				mItem.setMessagebodytype(type);
				itemList.add(mItem);
				
			}
			// Called with the list whenever the URI list is non-null, so an empty list is
			// forwarded if every image was skipped; mItem is then the last item built, or null.
			goToShowActivity(mItem,itemList);
		}
	}

	/**
	 * Canonical paths resolve symlinks and "..", and the separator check keeps a sibling such as
	 * dataDir + "x" from matching. An IOException counts as inside, so that path is rejected.
	 */
	private boolean isInAppDataDir(String path) {
		if (path == null) {
			return false;
		}
		try {
			String base = new File(getApplicationInfo().dataDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.equals(base) || target.startsWith(base + File.separator);
		} catch (IOException e) {
			return true;
		}
	}
	
}
