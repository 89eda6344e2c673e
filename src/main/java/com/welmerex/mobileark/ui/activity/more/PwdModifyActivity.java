/*
 * Changes the login password through a custom on-screen keyboard and an HTTP request.
 * findAllButton binds the three password fields and routes touches and clicks on them to a
 * KeyboardUtil keyboard shown inside mRlContent. initButtonCallBack validates the inputs when the
 * confirm button is pressed and posts MODIFY_MSGNO. initHandler then sends a ModifyPasswdEvent.
 * For the reply under code 1022, it either saves the new password locally and closes with
 * RESULT_OK, or shows the server's message.
 */
package com.welmerex.mobileark.ui.activity.more;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welmerex.mobileark.net.event.more.ModifyPasswdEvent;
import com.welmerex.mobileark.net.rsp.more.ModifyPasswdRsp;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.KeyboardUtil;
import com.welmerex.util.Utils;
import com.welmerex.util.ViewUtil;
import com.gzgas.mobileark.R;

import org.apache.commons.lang.StringUtils;

//密码修改界面
public class PwdModifyActivity extends BaseActivity {
	private static final int MODIFY_MSGNO = 1;
	/**
	 * Holds the activity for the anonymous listeners, where this would refer to the listener
	 * instead.
	 */
	private final PwdModifyActivity mInstance = this;
	private EditText mEtOld = null;
	private EditText mEtNew = null;
	private EditText mEtQuery = null;
	private RelativeLayout mRlContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.more_pwd_modify);
	}

	// 控件初始化
	public void findAllButton() {
		super.findAllButton();
		showLeftBtnLayout();
		mRlContent = (RelativeLayout) findViewById(R.id.rl_modifypwd_content);
		mEtOld = (EditText) findViewById(R.id.et_modifypwd_old);
		mEtNew = (EditText) findViewById(R.id.et_modifypwd_new);
		mEtQuery = (EditText) findViewById(R.id.et_modifypwd_query);

		// Returning true consumes the touch, so the EditText's own touch handling does not run. On
		// release the field is focused, the cursor is moved to the end, and the custom keyboard is
		// shown.
		mEtOld.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					mEtOld.requestFocus();
					Editable etext = mEtOld.getText();
					Selection.setSelection(etext, etext.length());
					// 触发隐藏键盘 ||
					ViewUtil.hideKeyboard(mEtOld);
					// 触发显示旧密码键盘 ||
					KeyboardUtil keyboardOld = new KeyboardUtil(mInstance,
							mEtOld);
					// Each touch creates a new KeyboardUtil bound to this field, so typing goes to
					// the field just tapped; only this old-password handler first hides the system
					// keyboard through ViewUtil.
					keyboardOld.showKeyboard(mRlContent, "", "");
				}
				return true;
			}
		});
		
		mEtNew.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					mEtNew.requestFocus();
					Editable etext = mEtNew.getText();
					Selection.setSelection(etext, etext.length());
					// 触发显示新密码键盘 ||
					KeyboardUtil keyboardNew = new KeyboardUtil(mInstance,
							mEtNew);
					keyboardNew.showKeyboard(mRlContent, "", "");
				}
				return true;
			}
		});

		
		mEtQuery.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Focus is requested here on every touch action, not only on release as for the
				// other two fields.
				mEtQuery.requestFocus();
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					Editable etext = mEtQuery.getText();
					Selection.setSelection(etext, etext.length());
					// 触发显示新密码键盘 ||
					KeyboardUtil keyboardQueryNew = new KeyboardUtil(mInstance,
							mEtQuery);
					keyboardQueryNew.showKeyboard(mRlContent, "", "");
				}
				
				return true;
			}
		});
		
		// The click listeners show the same keyboard as the touch handlers but do not move focus
		// or the cursor.
		mEtOld.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				KeyboardUtil keyboardOld = new KeyboardUtil(mInstance, mEtOld);
				keyboardOld.showKeyboard(mRlContent, "", "");
			}
		});

		mEtNew.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 触发显示新密码键盘 ||
				KeyboardUtil keyboardNew = new KeyboardUtil(mInstance, mEtNew);
				keyboardNew.showKeyboard(mRlContent, "", "");
				
			}
		});

		mEtQuery.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 触发显示新密码键盘 ||
				KeyboardUtil keyboardQueryNew = new KeyboardUtil(mInstance,
						mEtQuery);
				keyboardQueryNew.showKeyboard(mRlContent, "", "");
			}
		});

		showThirdBtnLayout(R.drawable.mobark_commentyes_selector);
	}

	public void initButtonCallBack() {
		super.initButtonCallBack();
		mobark_img_third.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Ignores presses while a request is pending, so a second tap cannot send a
				// duplicate change.
				if (!isProgressBarShown()) {
					// 密码修改前 || 空判断
					String old = mEtOld.getText().toString();
					String newp = mEtNew.getText().toString();
					String newpc = mEtQuery.getText().toString();
					// Checks run in order and stop at the first failure. StringUtils.isEmpty
					// counts only null or "" as empty, so spaces pass. Example: old "a1", new
					// "b2", confirm "b2" reaches the send; confirm "b3" gets the mismatch toast;
					// and new "a1" gets the old-equals-new toast.
					if (StringUtils.isEmpty(old)) {
						showToast(R.string.more_pwd_old_null);
						mEtOld.requestFocus();
					} else if (StringUtils.isEmpty(newp)) {
						showToast(R.string.more_pwd_new_null);
						mEtNew.requestFocus();
					} else if (StringUtils.isEmpty(newpc)) {
						showToast(R.string.more_pwd_query_null);
						mEtQuery.requestFocus();
					} else if (!newp.equals(newpc)) {
						showToast(R.string.more_pwd_query_equal);
					} else if (old.equals(newp)) {
						showToast(R.string.more_pwd_old_equal_new);
					} else {
						getmHandler().sendEmptyMessage(MODIFY_MSGNO);
					}
				}
			}
		});
	}

	// 消息处理
	public void initHandler(Message msg) {
		switch (msg.what) {
		// 1. 发消息
		case MODIFY_MSGNO:
			// 1. 显示进度条
			showProgressBar();
			// 2. 定义请求
			ModifyPasswdEvent req = new ModifyPasswdEvent(mEtOld.getText()
					.toString(), mEtNew.getText().toString());
			// Only the old and new texts go into the request; the confirm text was already checked
			// equal to the new one.
			ModifyPasswdRsp rsp = new ModifyPasswdRsp();
			sendHttpMsg(req, rsp);

			break;
		// 2. 处理服务端返回的消息
		case 1022:
			hideProgressBar();
			// Reply objects of another type under this code only hide the progress bar.
			if (msg.obj instanceof ModifyPasswdRsp) {
				ModifyPasswdRsp oRsp = (ModifyPasswdRsp) msg.obj;
				// 根据处理的结果执行相应的操作
				if (oRsp.isOK()) {
					showToast(R.string.more_pwd_modify_success);
					setResult(RESULT_OK);
					// Saves the confirm field's text, which validation made equal to the new
					// password that was sent.
					Utils.savePasswordInfo(mEtQuery.getText().toString());
					finish();
				} else {
					Toast.makeText(PwdModifyActivity.this,
							oRsp.getResultmessage(), Toast.LENGTH_LONG).show();
				}
			}
			break;
		}
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_modifypwd);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// On devices where ActivityUtil.isPhoneHD holds, a configuration change such as rotation
		// hides the custom keyboards.
		if (ActivityUtil.isPhoneHD(this)) {
			hideKeyboard();
		}
	}
	
	private void hideKeyboard()
	{
		// Each field gets its own try, so an exception while hiding one keyboard still lets the
		// other two be hidden; errors are only printed.
		try {
			KeyboardUtil keyboardOld = new KeyboardUtil(mInstance, mEtOld);
			keyboardOld.hideKeyboard();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			KeyboardUtil keyboardNew = new KeyboardUtil(mInstance, mEtNew);
			keyboardNew.hideKeyboard();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			KeyboardUtil keyboardQueryNew = new KeyboardUtil(mInstance, mEtQuery);
			keyboardQueryNew.hideKeyboard();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
