/*
 * Fills a contact card from the intent. The serialized member is used first, and only when it is
 * absent is the member looked up in the contact store by the memberId extra. The photo works the
 * same way: the photoUrl extra wins over the member's own photo. A null or empty photo leaves the
 * image view as the layout drew it. With no member from either source, the title and text fields
 * are left untouched, but the back button still closes the screen.
 */
package com.welmerex.mobileark.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.gzgas.mobileark.R;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.contact.model.EnterDetailInfo;

/**
 * A contact's details: the EnterDetailInfo passed as "personDetailInfo", else the stored member
 * "memberId"; its photo from "photoUrl" (online contacts), else the member's.
 */
public class PersonalInfoActivity extends BaseActivity {

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_personal_info);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findAllButton();
		EnterDetailInfo info = (EnterDetailInfo) getIntent().getSerializableExtra("personDetailInfo");
		if (info == null && getIntent().getStringExtra("memberId") != null) {
			info = ContactFrameworkManager.getContactInstance().getMemberByMemberID(getIntent().getStringExtra("memberId"));
		}
		backImage.setVisibility(View.VISIBLE);
		backImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		String photo = getIntent().getStringExtra("photoUrl");
		if (photo == null && info != null) {
			photo = info.mPhoto;
		}
		if (photo != null && photo.length() > 0) {
			Glide.with(this).load(photo).into((ImageView) findViewById(R.id.personal_photo));
		}
		if (info != null) {
			// Department and account show blank when null, so only the name is passed through
			// unchanged.
			titleText.setText(info.mName);
			((TextView) findViewById(R.id.personal_name)).setText(info.mName);
			((TextView) findViewById(R.id.personal_department)).setText(info.mDepartment == null ? "" : info.mDepartment);
			((TextView) findViewById(R.id.personal_account)).setText(info.username == null ? "" : info.username);
		}
	}

	@Override
	public void initHandler(Message msg) {
	}
}
