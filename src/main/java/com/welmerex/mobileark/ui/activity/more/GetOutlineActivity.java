/*
 * Lists device compliance rules handed over in the serializable "rules" extra, inflating one row
 * per RuleInfo with its name, creation time and description, appended in list order. A missing
 * extra leaves the list empty. onCreate fills the list, so rules_layout must already be bound by
 * findAllButton before its body runs.
 */
package com.welmerex.mobileark.ui.activity.more;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.mobileark.net.obj.RuleInfo;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.util.Utils;
import com.gzgas.mobileark.R;

import java.util.ArrayList;

public class GetOutlineActivity extends BaseActivity {
	private ArrayList<RuleInfo> rules;
	private LinearLayout rules_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(Utils.getString(R.string.more_device_accord));
		// Unchecked cast of the extra; it is null when the caller sent no "rules", which
		// addrulesview tolerates.
		this.rules = (ArrayList<RuleInfo>) getIntent().getSerializableExtra(
				"rules");
		this.addrulesview();
	}

	@Override
	public void initHandler(Message msg) {

	}

	@Override
	public void findAllButton() {
		super.findAllButton();
		rules_layout = (LinearLayout) findViewById(R.id.rules_layout);
		showLeftBtnLayout();
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_outofline);
	}

	/**
	 * Each rule gets a newly inflated row added to rules_layout; calling this again would append
	 * duplicate rows rather than replace them.
	 */
	private void addrulesview() {
		if (rules != null) {
			for (RuleInfo rule : rules) {
				View item = ((LayoutInflater) getSystemService(
						Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.mobark_item_outofline, null);
				TextView name = (TextView) item.findViewById(R.id.name);
				name.setText(rule.getRulename());
				TextView time = (TextView) item.findViewById(R.id.time);
				time.setText(rule.getCreatetime());
				TextView detial = (TextView) item.findViewById(R.id.detail);
				detial.setText(rule.getDescribe());
				this.rules_layout.addView(item);
			}
		}
	}

}
