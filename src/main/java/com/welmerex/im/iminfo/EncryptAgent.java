/*
 * A lazily created singleton that wraps a MobilearkCryptAgent to encrypt and decrypt IM text and
 * files for either a group or a one-to-one target. init stores the Android context and, only when
 * GlobalSet.encrypturl is non-empty, points the agent at that address and initializes it with the
 * current session id, the ecid and the IM password. Each crypt method returns early through the
 * listener when init was never called. Otherwise it calls the group or p2p variant with the
 * current session id and adapts the agent's callback to FhImDataEncryptListener. When the agent
 * reports its "uninitialized" error code, the callback restarts init at most once every few
 * seconds using the stored context, and the current request still fails.
 */
package com.welmerex.im.iminfo;

import android.content.Context;

import com.welmerex.Logger.ImLogUtil;
import com.welmerex.im.fhim.FhImDataEncryptListener;
import com.welmerex.mobileark.encrypt.AgentCallbackListener;
import com.welmerex.mobileark.encrypt.FileCryptCallbackListener;
import com.welmerex.mobileark.encrypt.MobilearkCryptAgent;
import com.welmerex.mobileark.encrypt.TextCryptCallbackListener;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.utils.ErrorMessage;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.util.ConfigUtil;
import com.welmerex.util.FileUtils;
import com.welmerex.util.StringUtil;
import com.welmerex.wx.log.WxLog;
import com.gzgas.mobileark.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Date;

public class EncryptAgent {
	
	/**
	 * Static and assigned by init before the URL check, so it is non-null after any init call,
	 * even when no address was configured; the null checks below therefore only catch init never
	 * having been called.
	 */
	private static MobilearkCryptAgent agent;
	private static EncryptAgent mInstance;
	/**
	 * Milliseconds of the last re-init started from an error callback. It starts at 0, so the
	 * first uninitialized error always triggers a re-init.
	 */
	private long lastInitTime;
	/**
	 * Kept by init so error callbacks can re-run init and load localized failure strings; every
	 * callback checks it for null before use.
	 */
	private Context mContext;

	private EncryptAgent() {

	}

	/**
	 * The second null check inside the lock stops a thread that waited on the lock from creating a
	 * second instance.
	 */
	public static EncryptAgent getInstance() {
		if (mInstance == null) {
			synchronized (EncryptAgent.class) {
				if (mInstance == null) {
					mInstance = new EncryptAgent();
				}
			}
		}
		return mInstance;
	}

	public void init(Context context,final AgentCallbackListener init) {
		agent = MobilearkCryptAgent.getInstance(context);
		mContext=context;
		// With an empty address, the agent is never initialized and the init listener is never
		// called back.
		if (!StringUtil.isEmpty(GlobalSet.encrypturl)) {
			agent.setAddress(GlobalSet.encrypturl);
			agent.initAgent(GlobalSet.getSESSIONID(), Global.getInstance().getSettinfo().getEcid(), GlobalConfig.im_password, init);
			WxLog.enableConsole=ConfigUtil.getInstance().LOG_ENABLE_CONSOLE;
			WxLog.enableLogFile=ConfigUtil.getInstance().LOG_ENABLE_FILE;
		}
	}

	public void encryptText(boolean isGroup,final String targetId, final String data,final FhImDataEncryptListener listener) {
		if (agent == null) {
			// Reads the string through Global's context instead of mContext, because mContext is
			// only set by init.
			listener.onFailed(Global.getInstance().getContext().getResources().getString(R.string.im_encrypt_uninit));
			return;
		}
		TextCryptCallbackListener mListener = new TextCryptCallbackListener() {
			
			@Override
			public void onFinish(String enStr) {
				listener.onFinish(enStr);
			}
			
			@Override
			public void onError(String errCode, String errMsg) {
				ImLogUtil.getInstance().getLogger().d(errCode+":"+errMsg);
				// Re-init is throttled by whole seconds since lastInitTime, using integer
				// division. For example, 4000 ms gives 4, so it reports "initing" and does nothing
				// more. 5999 ms gives 5, which is still not above 5. 6000 ms gives 6, so init runs
				// again and "failed" is reported. The caller must retry the request itself.
				if(ErrorMessage.errorUninitCode.equals(errCode)){
					if (mContext == null) {
						listener.onFailed(errCode + ":" + errMsg);
						return;
					}
					long currenttime=new Date().getTime();
					long difftime=(currenttime-lastInitTime)/1000;
					if(difftime>5){
						lastInitTime=new Date().getTime();
						// The re-init listener is empty, so neither its success nor its failure
						// reaches the caller; this request has already failed either way.
						init(mContext,new AgentCallbackListener() {
							@Override
							public void onSuccess() {
							}
							@Override
							public void onError(String arg0, String arg1) {
							}
						});
						listener.onFailed(mContext.getResources().getString(R.string.im_encrypt_failed));
					}else{
						listener.onFailed(mContext.getResources().getString(R.string.im_encrypt_initing));
					}
				}else{
					listener.onFailed(errCode + ":" + errMsg);
				}
				
			}
		};
		// The same session id and target go to the group or one-to-one variant; only the isGroup
		// flag selects which key context the agent uses.
		if (isGroup)
			agent.groupTextEncrypt(GlobalSet.getSESSIONID(), targetId, data, mListener);
		else
			agent.p2pTextEncrypt(GlobalSet.getSESSIONID(), targetId, data, mListener);
	}

	public void decryptText(boolean isGroup,final String targetId, final String data,final FhImDataEncryptListener listener) {
		if (agent == null) {
			listener.onFailed(Global.getInstance().getContext().getResources().getString(R.string.im_encrypt_uninit));
			return;
		}
		TextCryptCallbackListener mListener = new TextCryptCallbackListener() {
			
			@Override
			public void onFinish(String enStr) {
				listener.onFinish(enStr);
			}
			
			@Override
			public void onError(String errCode, String errMsg) {
				ImLogUtil.getInstance().getLogger().d(errCode+":"+errMsg);
				// Same uninitialized-error throttle as encryptText, sharing lastInitTime, so a
				// failure in either method delays the other's re-init.
				if(ErrorMessage.errorUninitCode.equals(errCode)){
					if (mContext == null) {
						listener.onFailed(errCode + ":" + errMsg);
						return;
					}
					long currenttime=new Date().getTime();
					long difftime=(currenttime-lastInitTime)/1000;
					if(difftime>5){
						lastInitTime=new Date().getTime();
						init(mContext,new AgentCallbackListener() {
							@Override
							public void onSuccess() {
							}
							
							@Override
							public void onError(String arg0, String arg1) {
							}
						});
						listener.onFailed(mContext.getResources().getString(R.string.im_encrypt_failed));
					}else{
						listener.onFailed(mContext.getResources().getString(R.string.im_encrypt_initing));
					}
					
				}else{
					listener.onFailed(errCode + ":" + errMsg);
				}
				
			}
		};
		if (isGroup)
			agent.groupTextDecrypt(GlobalSet.getSESSIONID(), targetId, data, mListener);
		else
			agent.p2pTextDecrypt(GlobalSet.getSESSIONID(), targetId, data, mListener);
	}

	/**
	 * 文件加密，结果写入 filepath + "encrypted"
	 * 
	 * @param isGroup
	 * @param targetId
	 * @param filepath
	 *            原文件地址
	 * @param listener
	 */
	public void encryptFile(final boolean isGroup,final String targetId,final String filepath,final FhImDataEncryptListener listener) {
		if (agent == null) {
			listener.onFailed(Global.getInstance().getContext().getResources().getString(R.string.im_encrypt_uninit));
			return;
		}
		// Stream opening and the agent call run on a new thread, so every listener callback from
		// this method, including the file-open failures, arrives off the caller's thread.
		new Thread() {
			@Override
			public void run() {
				FileInputStream in;
				try {
					in = new FileInputStream(filepath);
				} catch (FileNotFoundException e) {
					ImLogUtil.getInstance().getLogger().d("smallfile encrypt nofile:"+targetId);
					listener.onFailed("file not found");
					return;
				}
				// The output path is the input path with "encrypted" appended, e.g. "/sd/a.jpg"
				// becomes "/sd/a.jpgencrypted", in the same directory.
				File file = FileUtils.createNewFile(filepath + "encrypted");
				FileOutputStream out;
				try {
					out = new FileOutputStream(file);
				} catch (FileNotFoundException e) {
					ImLogUtil.getInstance().getLogger().d("smallfile encrypt nocache:"+targetId);
					listener.onFailed("file cannot creat");
					return;
				}
				FileCryptCallbackListener mListener = new FileCryptCallbackListener() {

					@Override
					public void onStart() {
						ImLogUtil.getInstance().getLogger().d("smallfile encrypt start:"+targetId);
					}

					@Override
					public void onFinish() {
						ImLogUtil.getInstance().getLogger().d("smallfile encrypt finish:"+targetId);
						// Reports the encrypted output path, not the original filepath.
						listener.onFinish(filepath + "encrypted");
					}

					@Override
					public void onError(String errCode, String errMsg) {
						ImLogUtil.getInstance().getLogger().d("smallfile encrypt failed:"+targetId);
						if(ErrorMessage.errorUninitCode.equals(errCode)){
							if (mContext == null) {
								listener.onFailed(errCode + ":" + errMsg);
								return;
							}
							long currenttime=new Date().getTime();
							long difftime=(currenttime-lastInitTime)/1000;
							if(difftime>5){
								lastInitTime=new Date().getTime();
								init(mContext,new AgentCallbackListener() {
									@Override
									public void onSuccess() {
									}
									
									@Override
									public void onError(String arg0, String arg1) {
									}
								});
								listener.onFailed(mContext.getResources().getString(R.string.im_encrypt_failed));
							}else{
								listener.onFailed(mContext.getResources().getString(R.string.im_encrypt_initing));
							}
							
						}else{
							listener.onFailed(errCode + ":" + errMsg);
						}
					}

				};
				if (isGroup)
					agent.groupFileEncrypt(GlobalSet.getSESSIONID(), targetId, in, out, mListener);
				else
					agent.p2pFileEncrypt(GlobalSet.getSESSIONID(), targetId, in, out, mListener);
			}
		}.start();

	}

	/**
	 * Unlike encryptFile, this opens both streams on the calling thread before handing them to the
	 * agent.
	 */
	public void decryptFile(final boolean isGroup,final String targetId,final String filepath,final String mediaPath,final FhImDataEncryptListener listener) {
		if (agent == null) {
			listener.onFailed(Global.getInstance().getContext().getResources().getString(R.string.im_encrypt_uninit));
			return;
		}
		FileInputStream in;
		try {
			in = new FileInputStream(filepath);
		} catch (FileNotFoundException e) {
			ImLogUtil.getInstance().getLogger().d("file decrypt nofile:"+targetId);
			listener.onFailed("file not found");
			return;
		}
		// The caller chooses the output location: decrypted data goes to mediaPath, which is
		// independent of filepath.
		File file = FileUtils.createNewFile(mediaPath);
		FileOutputStream out;
		try {
			out = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			ImLogUtil.getInstance().getLogger().d("file decrypt notarget:"+targetId);
			listener.onFailed("file cannot creat");
			return;
		}
		FileCryptCallbackListener mListener = new FileCryptCallbackListener() {

			@Override
			public void onStart() {
				ImLogUtil.getInstance().getLogger().d("file decrypt start:"+targetId);
			}

			@Override
			public void onFinish() {
				ImLogUtil.getInstance().getLogger().d("file decrypt finish:"+targetId);
				// This reports mediaPath, where the output was written.
				listener.onFinish(mediaPath);
			}

			@Override
			public void onError(String errCode, String errMsg) {
				
				ImLogUtil.getInstance().getLogger().d("file decrypt failed:"+targetId);
				if(ErrorMessage.errorUninitCode.equals(errCode)){
					if (mContext == null) {
						listener.onFailed(errCode + ":" + errMsg);
						return;
					}
					long currenttime=new Date().getTime();
					long difftime=(currenttime-lastInitTime)/1000;
					if(difftime>5){
						 
						lastInitTime=new Date().getTime();
						init(mContext,new AgentCallbackListener() {
							@Override
							public void onSuccess() {
							}
							
							@Override
							public void onError(String arg0, String arg1) {
							}
						});
						listener.onFailed(mContext.getResources().getString(R.string.im_encrypt_failed));
					}else{
						listener.onFailed(mContext.getResources().getString(R.string.im_encrypt_initing));
					}
					
				}else{
					listener.onFailed(errCode + ":" + errMsg);
				}
			}

		};
		// Both streams are passed open to the agent; nothing in this method closes them.
		if (isGroup)
			agent.groupFileDecrypt(GlobalSet.getSESSIONID(), targetId, in, out, mListener);
		else
			agent.p2pFileDecrypt(GlobalSet.getSESSIONID(), targetId, in, out, mListener);
	}

}
