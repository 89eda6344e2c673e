package com.welmerex.mobileark.ui.activity.workcircle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.gzgas.mobileark.R;

import java.util.ArrayList;

/**
 * Writes an article (text, type "1") into one of the followed circles: the circle shown in the
 * feed's tab is chosen first (tabs 0 and 1 are the latest and hot feeds, 2 on the circles).
 */
public class SelectWorkCirleTypeActivity extends Activity {

	public static void actionStart(Activity activity, int selectPosition, int type) {
		Intent intent = new Intent(activity, SelectWorkCirleTypeActivity.class);
		intent.putExtra("select_position", selectPosition);
		intent.putExtra("type", type);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ArrayList<WorkGroupinfo> circles = MAWorkGroupManager.getInstance().getWorkGroupinfos();
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		final RadioGroup group = new RadioGroup(this);
		int checked = getIntent().getIntExtra("select_position", 0) - 2;
		for (int i = 0; i < circles.size(); i++) {
			RadioButton rb = new RadioButton(this);
			rb.setId(i + 1);
			rb.setText(circles.get(i).name);
			group.addView(rb);
		}
		if (!circles.isEmpty()) {
			group.check(checked >= 0 && checked < circles.size() ? checked + 1 : 1);
		}
		root.addView(group);
		final EditText subject = new EditText(this);
		root.addView(subject);
		final EditText content = new EditText(this);
		content.setId(R.id.wc_circle_input);
		root.addView(content);
		Button post = new Button(this);
		post.setId(R.id.wc_circle_send);
		post.setText(R.string.wc_circle_send);
		root.addView(post);
		setContentView(root);
		post.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = group.getCheckedRadioButtonId() - 1;
				String text = content.getText().toString().trim();
				if (index < 0 || index >= circles.size() || text.length() == 0) {
					return;
				}
				MAWorkGroupManager.groupArticlePostfromnet(new Handler() {
					@Override
					public void handleMessage(Message msg) {
						setResult(RESULT_OK, new Intent().putExtra("article_id", (String) msg.obj));
						finish();
					}
				}, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						Toast.makeText(SelectWorkCirleTypeActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT)
								.show();
					}
				}, circles.get(index).id, "1", subject.getText().toString().trim(), text);
			}
		});
	}
}
