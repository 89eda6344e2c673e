package com.welmerex.mobileark.ui.activity.mcm;

import android.view.View;

import com.welmerex.mobileark.net.obj.DocumentList;
import com.welmerex.mobileark.ui.activity.SimpleActivity;
import com.gzgas.mobileark.R;

/**
 * A document library (extra "type": DocumentList.FILE_TYPE value of enterprise, shared or
 * personal files) under its title.
 */
public class EnterpriseDocActivity extends SimpleActivity {

	@Override
	public void initLayout() {
		super.initLayout();
		findAllButton();
		int type = getIntent().getIntExtra("type", DocumentList.FILE_TYPE.ENTERPRISE.getValue());
		if (type == DocumentList.FILE_TYPE.SHARE.getValue()) {
			titleText.setText(R.string.wc_doc_share);
		} else if (type == DocumentList.FILE_TYPE.PERSON.getValue()) {
			titleText.setText(R.string.wc_doc_person);
		} else {
			titleText.setText(R.string.wc_doc_enterprise);
		}
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
