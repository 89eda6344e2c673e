package com.welmerex.mobileark.ui.activity.workcircle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.welmerex.mobileark.ui.adapter.workcircle.BaseLoadingRecylerAdapter;
import com.welmerex.mobileark.ui.adapter.workcircle.CircleListWithHeadAdapter;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupArticleinfo;
import com.welmerex.mos.workgroup.model.WorkGroupArticlesinfo;
import com.welmerex.mos.workgroup.model.WorkGroupPersoninfo;

import java.util.ArrayList;

/**
 * The articles one person wrote (extra person_user_id: the WorkGroupPersoninfo), newest first, under
 * the person's header; a tap on an article opens it.
 */
public class PersonCircleArticleActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WorkGroupPersoninfo person = (WorkGroupPersoninfo) getIntent().getSerializableExtra("person_user_id");
		RecyclerView list = new RecyclerView(this);
		list.setLayoutManager(new LinearLayoutManager(this));
		final ArrayList<WorkGroupArticleinfo> articles = new ArrayList<WorkGroupArticleinfo>();
		final CircleListWithHeadAdapter adapter = new CircleListWithHeadAdapter(this);
		adapter.setdatas(articles);
		setContentView(list);
		if (person == null) {
			return;
		}
		setTitle(person.name);
		adapter.setPersonInfo(person);
		adapter.setOnItemClickListener(new BaseLoadingRecylerAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View v, int position) {
				startActivity(new Intent(PersonCircleArticleActivity.this, CircleDetailActivity.class)
						.putExtra("detail_circle_id", articles.get(position).id));
			}
		});
		list.setAdapter(adapter);
		MAWorkGroupManager.getPersonArticleListfromnet(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				articles.addAll(((WorkGroupArticlesinfo) msg.obj).workGroupArticleinfos);
				adapter.notifyDataSetChanged();
			}
		}, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Toast.makeText(PersonCircleArticleActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
			}
		}, person.userid, 10, 0, 0);
	}
}
