/*
 * A member search screen. Each edit of the search box queries the contact store and shows the
 * matches. Tapping a match either returns it at once as the result or, for contactFre, sends an
 * add-frequent-contact request. The reply to that request reaches initHandler through the
 * activity's handler.
 */
package com.welmerex.mobileark.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.gzgas.mobileark.R;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.ui.adapter.CommonContactAdapter;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.model.RefreshCommonContact;
import com.welmerex.util.Utils;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

/**
 * Finds members of the organisation by name or pinyin (stored contacts) and adds the one tapped:
 * for type "contactFre" to the user's frequent contacts on the contact server (then RESULT_OK and
 * RefreshCommonContact); for other types the tapped member is the result (extra "member").
 */
public class AddContactActivity extends BaseActivity {

	/**
	 * Goes to the keyword query in two argument places, so changing it changes both.
	 */
	private static final int MAX_RESULTS = 50;

	private String type;
	private EditText searchInput;
	private CommonContactAdapter adapter;

	/** type "contactFre": add to frequent contacts; customGroupId/customGroupName name a custom group. */
	public static void startThisForResult(Activity activity, String type, String customGroupId, String customGroupName,
			boolean single, int requestCode) {
		Intent intent = new Intent(activity, AddContactActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("customgroupid", customGroupId);
		intent.putExtra("customgroupname", customGroupName);
		intent.putExtra("single", single);
		// The caller gets the outcome in onActivityResult under requestCode: RESULT_OK with a
		// member extra, or a plain RESULT_OK once a frequent contact was added. Back leaves the
		// default cancelled result.
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_add_contact);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before titleText and backImage are used below.
		findAllButton();
		type = getIntent().getStringExtra("type");
		titleText.setText(Utils.getString(R.string.contact_common_add));
		backImage.setVisibility(View.VISIBLE);
		backImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		searchInput = (EditText) findViewById(R.id.search_input);
		ListView list = (ListView) findViewById(R.id.select_list);
		adapter = new CommonContactAdapter(this);
		list.setAdapter(adapter);
		searchInput.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// The text is trimmed, so whitespace alone counts as empty and clears the list.
				search(s.toString().trim());
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// adapter.getPosition gives the member behind the tapped row.
				add(adapter.getPosition(position));
			}
		});
	}

	private void search(String keyword) {
		// An empty keyword shows no rows instead of querying the store.
		ArrayList<EnterDetailInfo> found = keyword.length() == 0 ? new ArrayList<EnterDetailInfo>()
				: ContactFrameworkManager.getContactInstance().getSomeMemberByKeyWord(keyword, MAX_RESULTS, 0, MAX_RESULTS);
		adapter.setContactData(found);
		// After the data swap, notifyDataSetChanged redraws the list.
		adapter.notifyDataSetChanged();
	}

	private void add(EnterDetailInfo member) {
		// Any type other than contactFre, null included, returns the member straight away without
		// calling the server.
		if (!"contactFre".equals(type)) {
			Intent data = new Intent();
			data.putExtra("member", member);
			setResult(RESULT_OK, data);
			finish();
			return;
		}
		ArrayList<EnterDetailInfo> members = new ArrayList<EnterDetailInfo>();
		members.add(member);
		// The progress bar stays up until initHandler gets 1117 or 1118.
		showProgressBar();
		// The one-member list is sent along with the current user's account.
		ContactFrameworkManager.getContactInstance().addFrequentcontact(Global.getInstance().getPersonInfo().getAccount(),
				members, getmHandler());
	}

	@Override
	public void initHandler(Message msg) {
		switch (msg.what) {
		// 1117 is handled as success: RefreshCommonContact is posted on the default EventBus, then
		// the screen closes with RESULT_OK.
		case 1117:
			hideProgressBar();
			EventBus.getDefault().post(new RefreshCommonContact());
			setResult(RESULT_OK);
			finish();
			break;
		// 1118 keeps the screen open and shows a toast, so the user can tap again.
		case 1118:
			hideProgressBar();
			showToast(Utils.getString(R.string.contact_common_add_fail));
			break;
		// Other messages are ignored.
		default:
			break;
		}
	}
}
