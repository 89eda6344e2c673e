/*
 * Builds its row in code: a text field that takes the spare width, a nickname checkbox and a send
 * button. Nothing is sent until show has handed it a listener. hide clears the listener again, so
 * a tap after hide is ignored.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.welmerex.mos.workgroup.model.WorkGroupPersoninfo;
import com.gzgas.mobileark.R;

/**
 * The comment bar of the work circle: a text field, "reply under my circle nickname" (when
 * allowed) and send. The host screen opens it for a comment on an article or a reply to someone
 * and hands the text to the listener.
 */
public class ChannelInputLinearlayout extends LinearLayout {

	/** Told the text to send: isReply when it answers someone, isNickname under the nickname. */
	public interface OnCircleSendListener {
		void onCircleSendInput(String inputText, boolean isReply, boolean isNickname);
	}

	private final EditText input;
	private final CheckBox nickname;
	private OnCircleSendListener listener;
	private boolean isReply;

	public ChannelInputLinearlayout(Context context) {
		this(context, null);
	}

	public ChannelInputLinearlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(0xFFFFFFFF);
		input = new EditText(context);
		input.setId(R.id.wc_circle_input);
		// Zero width with weight 1 lets the field take whatever width the checkbox and button
		// leave.
		addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		nickname = new CheckBox(context);
		nickname.setText(R.string.wc_circle_nickname);
		addView(nickname);
		Button send = new Button(context);
		send.setId(R.id.wc_circle_send);
		send.setText(R.string.wc_circle_send);
		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = input.getText().toString().trim();
				if (TextUtils.isEmpty(text) || listener == null) {
					return;
				}
				// The nickname flag is true only when the checkbox is shown and checked; a hidden
				// but checked box counts as false.
				listener.onCircleSendInput(text, isReply, nickname.getVisibility() == VISIBLE && nickname.isChecked());
				// The field is cleared only after a send that reached the listener; empty or
				// whitespace-only text is left as it is.
				input.setText("");
			}
		});
		addView(send);
	}

	/**
	 * Opens the bar for a comment (replyTo null) or a reply to replyTo; the nickname choice shows
	 * when canNickComment, checked when nowNick. me is who writes.
	 */
	public void show(String replyTo, OnCircleSendListener listener, WorkGroupPersoninfo me, boolean canNickComment,
			boolean nowNick) {
		this.listener = listener;
		this.isReply = replyTo != null;
		input.setText("");
		// A reply's hint is the reply string, a space and replyTo; a comment's hint is empty.
		input.setHint(replyTo == null ? "" : getContext().getString(R.string.work_circle_item_reply) + " " + replyTo);
		nickname.setVisibility(canNickComment ? VISIBLE : GONE);
		nickname.setChecked(nowNick);
		// Without a nickname the checkbox keeps its earlier text, which may be a nickname from an
		// earlier show.
		if (canNickComment && me != null && !TextUtils.isEmpty(me.nickName)) {
			nickname.setText(me.nickName);
		}
		setVisibility(VISIBLE);
		input.requestFocus();
	}

	public void hide() {
		setVisibility(GONE);
		listener = null;
	}
}
