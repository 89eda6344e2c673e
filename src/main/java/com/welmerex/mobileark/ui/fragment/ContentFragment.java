/*
 * Document centre screen with entries for enterprise, shared and personal documents, the transfer
 * list and downloaded files, plus in-progress and downloaded counts. Each entry opens its activity
 * only when GlobalSet.encrykey is non-empty; otherwise a dialog offers to fetch the key. A fetch
 * is a chain of Handler messages: GET_TOKEN_MSG sends a DataAuthEvent, and the reply comes back as
 * message 1034 carrying a DataAuthRsp, with a failed reply retried until time reaches TIMES_LIMIT.
 * onLoad runs on resume and when the fragment is shown again; it refreshes the counts and starts a
 * fetch whenever the key is empty.
 */
package com.welmerex.mobileark.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welmerex.sprite.sdk.utils.Log;
import com.welmerex.mobileark.manager.DocDownloadManager;
import com.welmerex.mobileark.manager.DocUploadManager;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.event.DataAuthEvent;
import com.welmerex.mobileark.net.obj.DocumentList;
import com.welmerex.mobileark.net.rsp.DataAuthRsp;
import com.welmerex.mobileark.ui.activity.mcm.DocDownloadedActivity;
import com.welmerex.mobileark.ui.activity.mcm.EnterpriseDocActivity;
import com.welmerex.mobileark.ui.activity.mcm.FileTransActivity;
import com.welmerex.mobileark.ui.widget.CustomInputDialog;
import com.welmerex.util.Utils;
import com.gzgas.mobileark.R;

import org.apache.commons.lang.StringUtils;

public class ContentFragment extends BaseFragment {

	private static final String TAG = ContentFragment.class.getSimpleName();
	/**
	 * Message code that only triggers the request; response codes such as 1034 arrive on the same
	 * Handler, so it has to stay distinct from them.
	 */
	private final static int GET_TOKEN_MSG = 4096;
	
	/**
	 * Counts retries after the first failure: time goes 0, 1, 2, so at most three requests are
	 * sent before giving up.
	 */
	private final static int TIMES_LIMIT = 2;
	
	private View mobark_topbar_layout;
	private View mobark_filetrans_btn;
	private View mobark_downloaded_item;
	private View qywj_layout;
	private View gxwj_layout;
	private View grwj_layout;
	TextView mobark_downloading_txt;
	TextView mobark_downloaded_txt;
	
	/**
	 * Read only in onViewCreated, so hideStatusBar takes effect only if it is called before the
	 * view is created.
	 */
	boolean isInActivity = false;
	/**
	 * Retry counter for the current fetch, reset to 0 each time a fetch starts.
	 */
	int time = 0;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		View rootView = inflater.inflate(
				R.layout.mobark_fragment_content, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		mobark_topbar_layout = view.findViewById(R.id.mobark_topbar_layout);
		// When the fragment is hosted inside an activity, its own top bar is hidden.
		if(isInActivity){
			mobark_topbar_layout.setVisibility(View.GONE);
		}
		qywj_layout = view.findViewById(R.id.qywj_layout);
		gxwj_layout = view.findViewById(R.id.gxwj_layout);
		grwj_layout = view.findViewById(R.id.grwj_layout);
		
		mobark_filetrans_btn =  view.findViewById(R.id.mobark_filetrans_btn);
		mobark_downloaded_item = view.findViewById(R.id.mobark_downloaded_item);
		mobark_downloading_txt = (TextView)view.findViewById(R.id.mobark_downloading_txt);
		mobark_downloaded_txt = (TextView)view.findViewById(R.id.mobark_downloaded_txt);
		
		refreshNum();
		
		initListener();
	
	}
	
	private void initListener() {
		// Every entry checks the key at click time, because it may still be empty after onLoad;
		// the type extra tells EnterpriseDocActivity which list to show.
		qywj_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(!StringUtils.isEmpty(GlobalSet.encrykey)){
					Intent enterprise_intent = new Intent(mActivity, EnterpriseDocActivity.class);
					enterprise_intent.putExtra("type", DocumentList.FILE_TYPE.ENTERPRISE.getValue());
					mActivity.startActivity(enterprise_intent);
				}else{
					regainGetKey();
				}
			}
		});
		gxwj_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(!StringUtils.isEmpty(GlobalSet.encrykey)){
					Intent enterprise_intent = new Intent(mActivity, EnterpriseDocActivity.class);
					enterprise_intent.putExtra("type", DocumentList.FILE_TYPE.SHARE.getValue());
					mActivity.startActivity(enterprise_intent);
				}else{
					regainGetKey();
				}
			}
		});
		grwj_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(!StringUtils.isEmpty(GlobalSet.encrykey)){
					Intent enterprise_intent = new Intent(mActivity, EnterpriseDocActivity.class);
					enterprise_intent.putExtra("type", DocumentList.FILE_TYPE.PERSON.getValue());
					mActivity.startActivity(enterprise_intent);
				}else{
					regainGetKey();
				}
			}
		});
		mobark_filetrans_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(!StringUtils.isEmpty(GlobalSet.encrykey)){
					Intent downlaod_intent = new Intent(mActivity, FileTransActivity.class);
					mActivity.startActivity(downlaod_intent);
				}else{
					regainGetKey();
				}
			}
		});
		mobark_downloaded_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(!StringUtils.isEmpty(GlobalSet.encrykey)){
					Intent downlaodfinished_intent = new Intent(mActivity, DocDownloadedActivity.class);
					mActivity.startActivity(downlaodfinished_intent);
				}else{
					regainGetKey();
				}
			}
		});
		
	}
	
	/**
	 * The negative button carries the OK label and starts the fetch, and the positive button
	 * carries the cancel label and only closes the dialog.
	 */
	private void regainGetKey(){
		CustomInputDialog.Builder customBuilder = new CustomInputDialog.Builder(
				mActivity);
		customBuilder
				.setTitle(Utils.getString(R.string.doc_main_key_not_exists))
				.setDesc(Utils.getString(R.string.doc_main_regain_key_tip))
				.setNegativeButton(Utils.getString(R.string.item_ok),
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								showProgressBar();
								// Resetting the counter gives this fetch the full retry budget.
								time = 0;
								getmHandler().sendEmptyMessage(GET_TOKEN_MSG);
								dialog.dismiss();
								
							}
						})
				.setPositiveButton(Utils.getString(R.string.item_cancel),
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		// Together the two branches call onLoad whenever the fragment is not hidden, including
		// when isVisible is still false.
		if (this.isVisible()) {
			onLoad();
		} else if (!this.isHidden()) {
			onLoad();
		}
		super.onResume();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// A fragment being shown again reloads its counts and the key, just as on resume.
		if (!hidden) {
			if (this.isVisible()) {
				onLoad();
			}
		}
		super.onHiddenChanged(hidden);
	}
	
	public void onLoad(){
		Log.d(TAG, "onLoad");
		refreshNum();
		// While the key stays empty, every resume or reshow starts a new fetch with the progress
		// dialog shown.
		if(StringUtils.isEmpty(GlobalSet.encrykey)){
			time = 0;
			showProgressBar();
			getmHandler().sendEmptyMessage(GET_TOKEN_MSG);
		}
	}
	
	private void refreshNum(){
		// The in-progress figure is running uploads plus current downloads; for example, 2 uploads
		// and 3 downloads show "5".
		int s = DocUploadManager.getInstance().getUpLoadingList_().size() + DocDownloadManager.getInstance().getCurrentDownloadTasks(mActivity).size();
		mobark_downloading_txt.setText(s+"");
		mobark_downloaded_txt.setText(DocDownloadManager.getInstance().getCount(1)+"");
	}
	
	@Override
	public void initHandler(Message msg) {
		switch (msg.what) {
		case GET_TOKEN_MSG:
			DataAuthEvent req = new DataAuthEvent();
			DataAuthRsp rsp = new DataAuthRsp();
			// BaseFragment.sendHttpMsg returns the reply to this method with what set to the
			// response's msgno, which the 1034 case below expects.
			sendHttpMsg(req, rsp);
			break;
		case 1034: // 数据授权响应
			// The instanceof check ignores a 1034 message that carries some other object.
			if (msg.obj instanceof DataAuthRsp) {
				DataAuthRsp resp = (DataAuthRsp) msg.obj;
				if (resp.isOK()) {
					hideProgressBar();
				}else{
					// Worked case: time is 0 and the reply fails, so time becomes 1 and the
					// request is resent; a second failure makes it 2 and resends; a third failure
					// finds 2 not below 2, so the dialog closes and the failure toast is shown.
					if(time < TIMES_LIMIT){
						time ++;
						getmHandler().sendEmptyMessage(GET_TOKEN_MSG);
					}else{
						hideProgressBar();
						showToast(Utils.getString(R.string.doc_main_get_key_failed));
					}
				}
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Only sets the flag; it has to be called before onViewCreated to hide the top bar.
	 */
	public void hideStatusBar(){
		Log.d(TAG, "hideStatusBar");
		isInActivity = true;

	}

}
