package com.welmerex.mobileark.ui.activity.workcircle;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupArticleinfo;
import com.welmerex.mos.workgroup.model.WorkGroupArticlesinfo;
import com.welmerex.mos.workgroup.model.WorkGroupPersoninfo;

/**
 * The articles one person wrote (extra person_user_id: the WorkGroupPersoninfo), newest first.
 */
public class PersonCircleArticleActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WorkGroupPersoninfo person = (WorkGroupPersoninfo) getIntent().getSerializableExtra("person_user_id");
		ListView list = new ListView(this);
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		setContentView(list);
		if (person == null) {
			return;
		}
		setTitle(person.name);
		MAWorkGroupManager.getPersonArticleListfromnet(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				for (WorkGroupArticleinfo a : ((WorkGroupArticlesinfo) msg.obj).workGroupArticleinfos) {
					adapter.add(a.subject == null || a.subject.length() == 0 ? String.valueOf(a.content) : a.subject);
				}
			}
		}, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Toast.makeText(PersonCircleArticleActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
			}
		}, person.userid, 10, 0, 0);
	}
}
