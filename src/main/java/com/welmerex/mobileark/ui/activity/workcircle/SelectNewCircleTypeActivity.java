/*
 * Builds the circle form in code and, when a circle is passed in, fills the form from it and adds
 * a delete button. Create, edit and delete each call MAWorkGroupManager with two handlers: one
 * that runs on success and a shared toastHandler that shows the server's message. On success the
 * code posts a CircleFollowObject on EventBus so the circle tabs update, then closes the screen.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.workcircle.CircleFollowObject;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.gzgas.mobileark.R;

import de.greenrobot.event.EventBus;

/**
 * Creates a circle: name, introduction and whether it is private (type "1"; "0" open). The new
 * circle is followed, with me as administrator, and the circle tabs are told (CircleFollowObject).
 * With the extra "circle" (a circle I administer) it edits that one instead, and can delete it.
 */
public class SelectNewCircleTypeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		final EditText name = new EditText(this);
		name.setId(R.id.wc_circle_input);
		name.setHint(R.string.wc_circle_name_hint);
		root.addView(name);
		final EditText remarks = new EditText(this);
		remarks.setHint(R.string.wc_circle_remarks_hint);
		root.addView(remarks);
		final CheckBox closed = new CheckBox(this);
		closed.setText(R.string.wc_circle_private);
		root.addView(closed);
		Button create = new Button(this);
		create.setId(R.id.wc_circle_send);
		create.setText(R.string.work_circle_new_tab_create);
		root.addView(create);
		setContentView(root);
		// A null extra means create mode; otherwise this same object is changed in place on save,
		// so the posted event carries the new values.
		final WorkGroupinfo edited = (WorkGroupinfo) getIntent().getSerializableExtra("circle");
		if (edited != null) {
			name.setText(edited.name);
			remarks.setText(edited.remarks);
			// Only "1" checks the box; "0", null or any other type shows it unchecked.
			closed.setChecked("1".equals(edited.type));
			create.setText(R.string.wc_circle_edit_save);
			Button delete = new Button(this);
			delete.setId(R.id.wc_circle_delete);
			delete.setText(R.string.wc_circle_delete);
			root.addView(delete);
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// TYPE_CIRCLE_DELETE goes into the event so listeners can tell a removal from
					// an edit; the circle's id picks what the server deletes.
					MAWorkGroupManager.groupDeletefromnet(done(edited, CircleFollowObject.TYPE_CIRCLE_DELETE),
							toastHandler, edited.id);
				}
			});
		}
		create.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fields are written before the name check, so in edit mode the passed object
				// changes even when nothing is sent.
				final WorkGroupinfo circle = edited != null ? edited : new WorkGroupinfo();
				circle.name = name.getText().toString().trim();
				circle.remarks = remarks.getText().toString().trim();
				circle.type = closed.isChecked() ? "1" : "0";
				// An empty or whitespace-only name sends nothing and shows no message.
				if (circle.name.length() == 0) {
					return;
				}
				if (edited != null) {
					// Type 0 in the event marks an edit.
					MAWorkGroupManager.groupEditfromnet(done(circle, 0), toastHandler, circle.id, circle.name,
							circle.type, circle.remarks);
					return;
				}
				MAWorkGroupManager.groupCreatefromnet(new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// The create call's success message carries the new circle's id as its
						// obj.
						circle.id = (String) msg.obj;
						circle.followed = "1";
						// The creator becomes the administrator and is already following, so the
						// tabs can show the circle at once.
						circle.setAdministrator(Global.getInstance().getPersonInfo().getAccount());
						EventBus.getDefault().post(new CircleFollowObject(circle));
						finish();
					}
				}, toastHandler, circle.name, circle.type, circle.remarks);
			}
		});
	}

	/** After an edit (type 0) or delete: the circle tabs are told, and the caller */
	private Handler done(final WorkGroupinfo circle, final int type) {
		// The message's contents are ignored; any success posts the event with the given type,
		// returns RESULT_OK to the caller and finishes.
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				CircleFollowObject event = new CircleFollowObject(circle);
				event.type = type;
				EventBus.getDefault().post(event);
				setResult(RESULT_OK);
				finish();
			}
		};
	}

	/**
	 * String.valueOf turns a null obj into the text "null" rather than failing.
	 */
	private final Handler toastHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(SelectNewCircleTypeActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
		}
	};
}
