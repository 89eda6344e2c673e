/*
 * Lets the user pick one member of an IM group and returns that member's details to the calling
 * activity as its result. onCreate reads the chat info passed in, looks up the group locally and
 * calls ImCoreHelperManger.getGroupDetail with mHandler as the handler. On message 10015, mHandler
 * loads the members (online through a second handler, offline synchronously), drops the signed-in
 * user, sorts the rest and builds the adapter. Taps store the chosen member in personDetailInfo,
 * the right-hand letter index scrolls the list, and the search box filters selectReplylInfos into
 * selectReplylInfosSearch after a short delay; the header's third image button finishes with
 * RESULT_OK once a member has been tapped.
 */
package com.welmerex.mobileark.ui.activity.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.adapter.im.TransferManageAdapter;
import com.welmerex.mobileark.ui.widget.RightIndexListView;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.ComparatorImpl;
import com.welmerex.mos.contact.model.ContactsInfo;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.model.IMGroupMemberInfo;
import com.welmerex.mos.contact.response.GetIMGroupResponse;
import com.welmerex.pushsdk.utils.Log;
import com.welmerex.util.IMUtil;
import com.welmerex.util.Utils;
import com.gzgas.mobileark.R;

import java.util.ArrayList;
import java.util.Collections;

public class IMTransferManagerActivity extends BaseActivity {
	private ListView selectList;
	private RightIndexListView rightListView;
	private TextView alphaEffect;
	private EditText searchInput;
	private TextView searchDele;

	/**
	 * Raw member list from the most recent load, still including the signed-in user; each load
	 * replaces it rather than adding to it.
	 */
	private ArrayList<IMGroupMemberInfo> detailInfos = new ArrayList<IMGroupMemberInfo>();
	/**
	 * Full candidate list shown when no search is active: members with a non-null im_account other
	 * than the signed-in user's, sorted by ComparatorImpl. Every search filters from this list.
	 */
	private ArrayList<IMGroupMemberInfo> selectReplylInfos = new ArrayList<IMGroupMemberInfo>();
	/**
	 * Reused buffer for the current search hits; it is cleared at the start of every search.
	 */
	private ArrayList<IMGroupMemberInfo> selectReplylInfosSearch = new ArrayList<IMGroupMemberInfo>();
	private TransferManageAdapter transferManageAdapter;
	private GetIMGroupResponse.IMGroupInfo groupInfos;
	private GoMessageChatActivityInfo mGoMessageChatActivityInfo;
	/**
	 * Member chosen by the last tap; null until the first tap, and while it is null the confirm
	 * button does nothing. It is passed to the adapter with each setSelectData call.
	 */
	private EnterDetailInfo personDetailInfo;
	/**
	 * Request code 4, which startThisForResult passes to startActivityForResult so the caller can
	 * recognise this screen's result.
	 */
	public static final int SELECT_REPLY_REQUEST_CODE = 4;
	
	/**
	 * The context must be an Activity because it is cast for startActivityForResult; any other
	 * Context throws ClassCastException. onCreate reads the item back under the same
	 * "transferManager" key.
	 */
	public static void startThisForResult(Context context, GoMessageChatActivityInfo item) {
	    Intent intent = new Intent(context, IMTransferManagerActivity.class);
	    Bundle mBundle = new Bundle();
	    mBundle.putSerializable("transferManager", item);
	    intent.putExtras(mBundle);
	    ((Activity) context).startActivityForResult(intent, SELECT_REPLY_REQUEST_CODE);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobark_activity_select_reply);
		initId();
		findAllButton();
		setHeader();
		
		// The extras must hold the item under "transferManager"; launching without
		// startThisForResult leaves getExtras() null and onCreate throws here.
		mGoMessageChatActivityInfo = (GoMessageChatActivityInfo)getIntent().getExtras().getSerializable("transferManager");
		groupInfos = IMUtil.getIMGroupByIMGroupId(getApplicationContext(), mGoMessageChatActivityInfo.getGroupID());
		if (groupInfos == null) {
			showToast(Utils.getString(R.string.get_group_list_error));
		} else {
			// The group id is also passed as the last argument, and mHandler is the handler given
			// for this request.
			ImCoreHelperManger.getInstance().getGroupDetail(groupInfos.group_id, mHandler, groupInfos.group_id);
		}
		// The progress bar is shown in both branches. It is hidden only by message 10014, by the
		// member load in 10015, or by a failed online load (case 2).
		showProgressBar();

		selectList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				IMGroupMemberInfo memberInfo = transferManageAdapter.getPosition(position);
				
				personDetailInfo = memberInfo.info;
				// The selection is rebuilt from scratch: every index up to the adapter's list size
				// is set to false, then only the tapped position to true, so at most one row is
				// marked. Positions refer to whichever list the adapter shows at the moment, which
				// is the filtered list during a search.
				transferManageAdapter.isSelected.clear();
				for (int i = 0; i < transferManageAdapter.getCommonContacts().size(); i++) {
					transferManageAdapter.isSelected.put(i, false);
				}
				transferManageAdapter.isSelected.put(position, true);
				transferManageAdapter.notifyDataSetChanged();
				
			}
		});

		rightListView.setOnRightIndexChangeListener(new RightIndexListView.OnRightIndexChangeListener() {
			public void onRightIndexChanged(String text) {
						int num = 0;
						// Position of the first member whose pinyin initial matches the letter. A
						// result of -1 means no match, so the overlay shows the "no entry" text
						// and the list does not scroll.
						num = searchFirstNamePositionByChar(text,
								transferManageAdapter.getCommonContacts());
						if (num < 0) {
							alphaEffect.setVisibility(View.VISIBLE);
							alphaEffect.setText(Utils.getString(R.string.contact_index_null));
							dismissAlpha();
						} else {
							// "#" scrolls to the top (the search returns 0 for it) with the
							// overlay hidden. Any other letter is shown in the overlay until
							// dismissAlpha hides it.
							if (text.equals("#")) {
								alphaEffect.setVisibility(View.GONE);
							} else {
								alphaEffect.setVisibility(View.VISIBLE);
							}
							alphaEffect.setText(text.toUpperCase());
							selectList.setSelectionFromTop(num, 0);
							dismissAlpha();

						}

					}
				});

		searchInput.addTextChangedListener(new TextWatcher() {
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					public void afterTextChanged(Editable edit) {
						// Cancelling the pending search before posting a new one debounces typing:
						// when keystrokes come less than 50 ms apart, only the last text is
						// searched. The handler reads searchData when the delayed message fires.
						mHandler.removeMessages(TRIGGER_SERACH);
						searchData = edit.toString().trim();
						if (!TextUtils.isEmpty(searchData)) {
							rightListView.setVisibility(View.GONE);
							mHandler.sendEmptyMessageDelayed(TRIGGER_SERACH,
									50);
							searchDele.setVisibility(View.VISIBLE);
						} else {
							searchDele.setVisibility(View.GONE);
							// Guards against text typed before the member list has loaded, when no
							// adapter exists yet.
							if (transferManageAdapter == null) {
								return;
							}
							// Empty text restores the full list with search mode off. The letter
							// index stays hidden here; only the clear button shows it again.
							transferManageAdapter.setSelectData(
									(ArrayList<IMGroupMemberInfo>) selectReplylInfos, false, personDetailInfo);
							transferManageAdapter.notifyDataSetChanged();
						}

					}
				});

		searchDele.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing the text also fires afterTextChanged with empty input, so the list
				// reset below runs twice. The step this handler adds is restoring the letter
				// index.
				searchInput.setText("");
				searchInput.setHint(Utils.getString(R.string.contact_search));
				searchDele.setVisibility(View.GONE);
				if (transferManageAdapter == null) {
					return;
				}
				transferManageAdapter.setSelectData(
						(ArrayList<IMGroupMemberInfo>) selectReplylInfos, false, personDetailInfo);
				transferManageAdapter.notifyDataSetChanged();
				// The letter index is shown only for 20 or more members, the same threshold used
				// when the list is first built online.
				if (selectReplylInfos.size() < 20) {
					rightListView.setVisibility(View.GONE);
				} else {
					rightListView.setVisibility(View.VISIBLE);
				}
			}
		});

		mobark_img_third.setVisibility(View.VISIBLE);
		mobark_img_third.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				// The button is ignored until a member has been tapped. The result carries
				// personDetailInfo under the same "transferManager" key used for the launch extra.
				if (personDetailInfo != null) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("transferManager",
							personDetailInfo);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				}

			}
		});

	}

	@Override
	public void initHandler(Message msg) {

	}

	@Override
	public void initLayout() {

	}

	private void setHeader() {
		backImage.setVisibility(View.VISIBLE);
		titleText.setText(Utils.getString(R.string.im_chatinfo_transfer_manager));
		backImage.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View arg0) {
				finish();
				
			}
		});
		
		
	}
	
	/**
	 * Posts 10015 to mHandler so the member list is rebuilt through the same path as the first
	 * load; message 10018 uses it.
	 */
	private void sysImMember() {
		
		Message message = new Message();
		message.what = 10015;
		mHandler.sendMessage(message);

	}
	private void initId()
	{
		selectList = (ListView) $(R.id.select_list);
		rightListView = (RightIndexListView) $(R.id.rightListView);
		alphaEffect = (TextView) $(R.id.alpha_effect);
		searchInput = (EditText) $(R.id.search_input);
		searchDele = (TextView) $(R.id.search_dele);
	}
	/**
	 * Returns null for an empty group id, otherwise the group's locally stored members from
	 * IMUtil. Only the offline branch of 10015 calls it.
	 */
	private ArrayList<IMGroupMemberInfo> getmember(String groupid) {
		if (TextUtils.isEmpty(groupid)) {
			return null;
		}
		ArrayList<IMGroupMemberInfo> detailInfos = IMUtil
				.getAllIMGroupMemberByGroupId(getApplicationContext(), groupid);
		return detailInfos;
	}
	
	/**
	 * Hides the index overlay 400 ms later. Each letter change posts another delayed hide, and
	 * earlier ones are not cancelled.
	 */
	private void dismissAlpha() {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				alphaEffect.setVisibility(View.GONE);
			}
		}, 400);
	}
	/**
	 * Returns 0 for a null, blank or "#" index and for an empty list. Returns -1 when no member
	 * matches or a member's data throws, for example a null or empty mShortNamePY. Otherwise it
	 * returns the first index whose pinyin initial equals the letter, ignoring case; for example,
	 * index "b" over initials A, B, B gives 1.
	 */
	public static int searchFirstNamePositionByChar(String index,
			ArrayList<IMGroupMemberInfo> vcards) {
		int serachPosition = 0;
		if (index == null || index.trim().length() == 0
				|| "#".equalsIgnoreCase(index)) {
			return serachPosition;
		}
		if (vcards == null || vcards.isEmpty()) {
			return serachPosition;
		}
		try {
			index = index.toUpperCase();
			for (int j = 0; j < vcards.size(); j++) {
				ContactsInfo pv=null;
				pv = vcards.get(j).info;
				// The entry with this fixed name is skipped, so it can never be a jump target.
				if("全体成员".equals(pv.mName)){
				}else{
					String startchar = pv.mShortNamePY.substring(0, 1)
							.toUpperCase();
					if (startchar.equals(index)) {
						return j;
					}
				}
				
			}
			serachPosition = -1;
		} catch (Exception e) {
			Log.e("error");
			serachPosition = -1;
		}
		return serachPosition;
	}
	private final int TRIGGER_SERACH = 1;
	private String searchData = "";
	/**
	 * Runs all list work on the main thread: delayed searches, group load failure (10014),
	 * building the member list (10015) and reload requests (10018).
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TRIGGER_SERACH: {
				// A search that fires before the list has loaded is dropped.
				if (transferManageAdapter == null) {
					break;
				}
				// Matching is a case-sensitive substring test on mName or username and a
				// case-insensitive one on mShortNamePY; members with a null username never match.
				// For example, typing "li" matches mShortNamePY "LIMING" but not an mName that
				// contains only "Li".
				selectReplylInfosSearch.clear();
				for (int i = 0; i < selectReplylInfos.size(); i++) {
					if (selectReplylInfos.get(i).info.username != null) {
						if (selectReplylInfos.get(i).info.mName
								.contains(searchData)
								|| selectReplylInfos.get(i).info.mShortNamePY
										.toUpperCase().contains(
												searchData.toUpperCase())
								|| selectReplylInfos.get(i).info.username
										.contains(searchData)) {
							selectReplylInfosSearch.add(selectReplylInfos.get(i));
						}
					}
				}
				transferManageAdapter.setSelectData(
						(ArrayList<IMGroupMemberInfo>) selectReplylInfosSearch, true, personDetailInfo);
				transferManageAdapter.notifyDataSetChanged();

				break;
			}
			case 10014: { // loading the group failed
				hideProgressBar();
				showToast(Utils.getString(R.string.get_group_list_error));
				break;
			}
			case 10015: { // group loaded, fill the member list
				// Nothing is built when the group or its count is missing.
				if (groupInfos == null || TextUtils.isEmpty(groupInfos.count)) {
					break;
				} else {
					// Online mode fetches the members asynchronously. Results arrive on
					// memberhandler as message 1 (the list in msg.obj) or 2 (failure).
					if (GlobalConfig.mdatatypeisonline == true) {
						
						Handler memberhandler = new Handler() {
							public void handleMessage(Message msg) {
								switch (msg.what) {
								case 1: { // members loaded
									hideProgressBar();
									detailInfos = (ArrayList<IMGroupMemberInfo>) msg.obj;
									selectReplylInfos.clear();
									// Rows without an im_account, and the signed-in user's own
									// row, are left out, so users cannot pick themselves.
									String im_account = IMUtil.getMineLoginName();
									for (int i = 0; i < detailInfos.size(); i++) {
										if (detailInfos.get(i).info.im_account != null) {
											if(!detailInfos.get(i).info.im_account.equals(im_account))
											{
												// selectReplylInfos is cleared above, so if 10015
												// arrives twice, for example through 10018, members
												// are not added a second time.
												selectReplylInfos.add(detailInfos.get(i));
											}
										}
									}
									ComparatorImpl comparator = new ComparatorImpl();
									Collections.sort(selectReplylInfos,
											comparator);
									// A new adapter is created on every load, which also discards
									// any earlier row selection.
									transferManageAdapter = new TransferManageAdapter(
											getApplicationContext(),groupInfos.group_id);
									transferManageAdapter.setSelectData(
											(ArrayList<IMGroupMemberInfo>) selectReplylInfos, false, personDetailInfo);
									selectList.setAdapter(transferManageAdapter);
									if (selectReplylInfos.size() < 20) {
										rightListView.setVisibility(View.GONE);
									} else {
										rightListView
												.setVisibility(View.VISIBLE);
									}
									if (groupInfos == null
											|| TextUtils
													.isEmpty(groupInfos.count)) {
									} else {

									}

									break;
								}

								case 2: { // loading members failed
									hideProgressBar();
									break;
								}

								default:
									break;
								}
							}
						};
						IMUtil.getAllIMGroupMemberByGroupIdOnlinetype(getApplicationContext(),
								groupInfos.group_id,memberhandler);
						break;
					} else {
						// Offline mode reads the members synchronously and repeats the same
						// filtering, sorting and adapter setup, but does not change the letter
						// index's visibility.
						hideProgressBar();
						detailInfos = getmember(groupInfos.group_id);
						String im_account = IMUtil.getMineLoginName();
						selectReplylInfos.clear();
						for (int i = 0; i < detailInfos.size(); i++) {
							if (detailInfos.get(i).info.im_account != null) {
								if(!detailInfos.get(i).info.im_account.equals(im_account))
								{
									selectReplylInfos.add(detailInfos.get(i));
								}
							}
						}
						ComparatorImpl comparator = new ComparatorImpl();
						Collections.sort(selectReplylInfos, comparator);
						transferManageAdapter = new TransferManageAdapter(
								getApplicationContext(),groupInfos.group_id);
						transferManageAdapter.setSelectData(
								(ArrayList<IMGroupMemberInfo>) selectReplylInfos, false, personDetailInfo);
						selectList.setAdapter(transferManageAdapter);
						if (groupInfos == null
								|| TextUtils.isEmpty(groupInfos.count)) {
						} else {

						}

					}

				}
				break;
			}
			case 10018: { // reload the member list
				sysImMember();
				break;
			}
			default:
				break;
			}
			// Runs after every message, including searches and 10018.
			Log.d("IMGroupInfoActivity sycIMGroupMemberByGroupId = "
					+ msg.obj);

		};

	};

}
