/*
 * Lists the user's frequent contacts, with a letter index on the right for jumping through the
 * list. Data is loaded from the online or local contact source depending on a global flag. The
 * list is reloaded when an add screen returns RESULT_OK or when a RefreshCommonContact event is
 * posted on the EventBus. A tap opens the person's detail screen.
 */
package com.welmerex.mobileark.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.welmerex.mobileark.manager.OrgLinearBean;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.ui.adapter.CommonContactAdapter;
import com.welmerex.mobileark.ui.fragment.contact.ContactsFragment;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mobileark.ui.widget.RightIndexListView;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.model.RefreshCommonContact;
import com.welmerex.util.Utils;
import com.gzgas.mobileark.R;

import java.util.ArrayList;

public class ContactCommonActivity extends BaseActivity {
	
	/**
	 * Request code used when opening a contact's detail screen.
	 */
	private final int MY_FRIEND_PHOTO_CHANGE = 4;
	
	private ListView commonContactList;
	private CommonContactAdapter commonContactAdapter;
	private ArrayList<EnterDetailInfo> contactsAll;
    private TextView alphaEffect;	//跟着移动字母
    private RightIndexListView rightListView;
	private ContactFrameworkManager contactFrameworkManager;
	private boolean isTreeOrg = false;
	private ArrayList<OrgLinearBean> mLinearDatas = new ArrayList<OrgLinearBean>();
	
	
	
	private TextView commonContactText;
	/**
	 * The context is cast to Activity, so passing a non-Activity context throws
	 * ClassCastException.
	 */
	public static void actionStartForResult(Context context, int requestCode) {
		Intent intent = new Intent(context, ContactCommonActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
	}

	/**
	 * Left empty because the base onCreate calls this before any content view exists. The layout
	 * is set in onCreate instead.
	 */
	@Override
	public void initLayout() {

	}
	
	/**
	 * Left empty because this screen sends no requests through sendHttpMsg.
	 */
	@Override
	public void initHandler(Message msg) {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The base onCreate looked up the header views before this layout was set, so
		// findAllButton runs again here. EventBus registration must come before any refresh event
		// can arrive, and the views must be found before listeners and data are attached.
		setContentView(R.layout.activity_contact_common);
		EventBus.getDefault().register(this);
		findAllButton();
		setHeader();
		initId();
		initEvent();
		initData();
		
	}
	
	private void setHeader() {
		// A licensed "newcontact" module makes isTreeOrg false, which sends the add button to
		// StartGroupChatActivity. Without that licence the add button goes to AddContactActivity.
		isTreeOrg = !MenuUtil.isLicenseModule(ContactCommonActivity.this,
				"newcontact");
		backImage.setVisibility(View.VISIBLE);
		titleText.setText(Utils.getString(R.string.contact_common));
		// Replaces the base back listener. This one finishes without dismissing progress dialogs
		// first.
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mobark_img_third.setImageResource(R.drawable.mobark_navbar_add);
		mobark_img_third.setVisibility(View.VISIBLE);
		mobark_img_third.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (isTreeOrg) {
    				AddContactActivity.startThisForResult(ContactCommonActivity.this,
					"contactFre", null, null, false, 0);
				} else {
					Intent intent = new Intent(getApplicationContext(),
							StartGroupChatActivity.class);
					intent.putExtra("ORG_LIST", mLinearDatas);
					intent.putExtra("type", "contactFre");
					// Request code 1 is handled in onActivityResult, which reloads the list on
					// RESULT_OK.
					startActivityForResult(intent, 1);
				}
            }
        });
	
	}
	

	private void initId() {
        commonContactList =  (ListView) $(R.id.common_cantact_listview);
        commonContactText =  (TextView) $(R.id.common_contact_text);
        alphaEffect = (TextView) $(R.id.alpha_effect);
        rightListView = (RightIndexListView) $(R.id.rightListView);
	}
	
	private void initEvent() {
        commonContactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The photo URL is added only in online mode. The result comes back under
				// MY_FRIEND_PHOTO_CHANGE.
				EnterDetailInfo personDetailInfo = commonContactAdapter.getPosition(position) ;
				Intent intent = new Intent(ContactCommonActivity.this,PersonalInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("personDetailInfo", personDetailInfo);
				intent.putExtra("memberId", personDetailInfo.mID);
				intent.putExtras(bundle);
				if (GlobalConfig.mdatatypeisonline) {
					intent.putExtra("photoUrl", personDetailInfo.mPhoto);
				}
				startActivityForResult(intent, MY_FRIEND_PHOTO_CHANGE);
			}
		});
        commonContactList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
        rightListView.setOnRightIndexChangeListener(new RightIndexListView.OnRightIndexChangeListener() {
            @Override
            public void onRightIndexChanged(String s) {
            	// A negative position means no contact starts with that letter, so a "no index"
            	// hint flashes briefly. For "#" the overlay is hidden, but the list still scrolls.
            	int num = ContactsFragment.searchFirstNamePositionByChar(s, commonContactAdapter.getCommonContacts());
                if (num < 0) {
                    alphaEffect.setVisibility(View.VISIBLE);
                    alphaEffect.setText(Utils.getString(R.string.contact_index_null));
                    dismissAlpha();
                } else {
                	if (s.equals("#")) {
                		alphaEffect.setVisibility(View.GONE);
					}else {
						alphaEffect.setVisibility(View.VISIBLE);
					}
                    alphaEffect.setText(s.toUpperCase());
                    commonContactList.setSelectionFromTop(num, 0);
                    dismissAlpha();
                }
            }
        });
	}
	
	private void dismissAlpha() {
        // Built on the UI thread. Each call schedules its own hide after 400 ms, and earlier
        // scheduled hides are not cancelled.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                alphaEffect.setVisibility(View.GONE);
            }
        }, 400);
    }
	
	private void initData() {
        contactFrameworkManager = ContactFrameworkManager
                .getContactInstance();
        // contactsAll must be loaded before the adapter and the index visibility use it.
        getContactsAll();
		commonContactAdapter = new CommonContactAdapter(this);
		commonContactAdapter.setContactData(contactsAll);
		commonContactList.setAdapter(commonContactAdapter);
		setRightListView();
	}
	
	public void getContactsAll() {
		if (GlobalConfig.mdatatypeisonline) {
			contactsAll = contactFrameworkManager.getAllIMFrequentcontactsMembersOnline();
		} else {
			contactsAll = contactFrameworkManager.getAllIMFrequentcontactsMembers();
		}
	}
	
	private void setRightListView() {
	    // For example, 12 contacts hide the index and 25 show it. An empty list then shows the
	    // empty hint and also hides the index, overriding the first check.
	    if (contactsAll.size() < 20) {
            rightListView.setVisibility(View.GONE);
        } else {
            rightListView.setVisibility(View.VISIBLE);
        }
		if (contactsAll == null||contactsAll.size() == 0) {
			commonContactText.setVisibility(View.VISIBLE);
			rightListView.setVisibility(View.GONE);
		} else {
			commonContactText.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super runs first so the base request-code handling still happens. Codes 1 and 1001
		// reload only on RESULT_OK.
		super.onActivityResult(requestCode, resultCode, data);
//		当在常用联系人操作
		switch (requestCode) {
			case 1:
			case 1001:
			if(resultCode == Activity.RESULT_OK){
				getContactsAll();
				commonContactAdapter.setContactData(contactsAll);
				commonContactAdapter.notifyDataSetChanged();
				setRightListView();
			}
			break;
		
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering keeps the bus from delivering events to a destroyed activity.
		EventBus.getDefault().unregister(ContactCommonActivity.this);
	}
	
	/**
	 * EventBus calls methods with this name on the main thread, so it can update the adapter
	 * directly. It repeats the same reload steps as onActivityResult.
	 */
	public void onEventMainThread(RefreshCommonContact refreshCommonContact) {
		getContactsAll();
		commonContactAdapter.setContactData(contactsAll);
		commonContactAdapter.notifyDataSetChanged();
		setRightListView();
    }
}
