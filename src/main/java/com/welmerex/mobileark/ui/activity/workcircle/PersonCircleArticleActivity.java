/*
 * Shows one person's articles in a recycler under a personal header; the article list is shared
 * between the adapter and the load handler. onCreate wires the header and item taps, then fetches
 * the person's articles and background. The background chooser is the shared one from the circle
 * page, called with an empty group id.
 */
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
 * the person's header (with the background the person chose); a tap on an article opens it, on the user's
 * own page a tap on the background chooses another.
 */
public class PersonCircleArticleActivity extends Activity implements CircleListWithHeadAdapter.OnPersonalHeadClickListener {

	private CircleListWithHeadAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WorkGroupPersoninfo person = (WorkGroupPersoninfo) getIntent().getSerializableExtra("person_user_id");
		RecyclerView list = new RecyclerView(this);
		list.setLayoutManager(new LinearLayoutManager(this));
		// articles is final because the click listener and the load handler both read it. The
		// adapter holds the same list, so adding to it and notifying is enough.
		final ArrayList<WorkGroupArticleinfo> articles = new ArrayList<WorkGroupArticleinfo>();
		adapter = new CircleListWithHeadAdapter(this);
		adapter.setdatas(articles);
		setContentView(list);
		// Without a person the list is left with no adapter and nothing is fetched.
		if (person == null) {
			return;
		}
		setTitle(person.name);
		adapter.setPersonInfo(person);
		adapter.setOnPersonalHeadClickListener(this);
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
				// Answers append to the shared list rather than replace it, and the header
				// background comes with the same answer.
				articles.addAll(((WorkGroupArticlesinfo) msg.obj).workGroupArticleinfos);
				adapter.setUserBgImg(((WorkGroupArticlesinfo) msg.obj).bgImg);
				adapter.notifyDataSetChanged();
			}
		}, toastHandler, person.userid, 10, 0, 0);
	}

	/** The user's own page (the header takes the tap there only): the background chosen is kept on the server */
	@Override
	public void onPersonalBgClick(View v) {
		// The header shows the chosen url only after the server has set it.
		CircleListActivity.chooseBackground(this, "", toastHandler, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				adapter.setUserBgImg((String) msg.obj);
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onPersonalHeadClick(View v) {
		// the person's own page is this one
	}

	private final Handler toastHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(PersonCircleArticleActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
		}
	};
}
