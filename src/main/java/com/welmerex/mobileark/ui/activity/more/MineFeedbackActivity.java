/*
 * Shows the user's feedback in one of two modes, chosen by the porposalid extra. Without the extra
 * it loads the list of feedback; with it, it loads one thread and offers a reply button. onResume
 * calls refresh, which sends the request for the current mode. initHandler fills feedback_layout
 * from whichever response arrives. A delete response triggers refresh again, so the list is
 * reloaded from the server instead of being edited on screen. Tapping a list row opens another
 * instance of this screen in thread mode.
 */
package com.welmerex.mobileark.ui.activity.more;

import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.mobileark.net.event.DelProposalEvent;
import com.welmerex.mobileark.net.event.GetProposalEvent;
import com.welmerex.mobileark.net.event.GetProposalListEvent;
import com.welmerex.mobileark.net.obj.Porposal;
import com.welmerex.mobileark.net.obj.PorposalReport;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;
import com.welmerex.mobileark.net.rsp.DelProposalRsp;
import com.welmerex.mobileark.net.rsp.GetProposalListRsp;
import com.welmerex.mobileark.net.rsp.GetProposalRsp;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.widget.ActionSheet;
import com.welmerex.util.Utils;
import com.gzgas.mobileark.R;

/**
 * The user's feedback and the server's replies: the list of the user's feedback (a tap opens its
 * thread, a long press deletes it), or, started with extra porposalid, one thread with a reply
 * button that opens the feedback form for it.
 */
public class MineFeedbackActivity extends BaseActivity {
	/**
	 * Extra key for the thread id. It is also passed to the reply form.
	 */
	public static final String PORPOSALID = "porposalid";

	private LinearLayout feedback_layout;
	private TextView feedback_empty;
	/** the thread shown; null for the list */
	private String porposalid;

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_feedback);
	}

	@Override
	public void findAllButton() {
		super.findAllButton();
		feedback_layout = (LinearLayout) findViewById(R.id.feedback_layout);
		feedback_empty = (TextView) findViewById(R.id.feedback_empty);
		showLeftBtnLayout();
		// The mode is fixed here from the intent; refresh and the title both depend on it.
		porposalid = getIntent().getStringExtra(PORPOSALID);
		setTitle(porposalid == null ? R.string.more_feedback_history : R.string.more_feedback_thread);
		// The reply button exists only in thread mode and stays hidden in the list.
		if (porposalid != null) {
			View reply = findViewById(R.id.feedback_reply);
			reply.setVisibility(View.VISIBLE);
			reply.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent it = new Intent(MineFeedbackActivity.this, ProposaReportActivity.class);
					// Tells the form that it is answering this thread rather than starting new
					// feedback.
					it.putExtra("isFromFeedbackDetail", true);
					it.putExtra(PORPOSALID, porposalid);
					startActivity(it);
				}
			});
		}
	}

	/** Loaded each time the screen shows, so a reply sent from the form is in the thread on return. */
	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	/** A push brought news while this screen is open: it is loaded again. */
	public void refresh() {
		showProgressBar();
		if (porposalid == null) {
			sendHttpMsg(new GetProposalListEvent(), new GetProposalListRsp());
		} else {
			sendHttpMsg(new GetProposalEvent(porposalid), new GetProposalRsp());
		}
	}

	@Override
	public void initHandler(Message msg) {
		// Anything that is not a server response is ignored.
		if (!(msg.obj instanceof BaseJsonResponseMsg)) {
			return;
		}
		// The progress bar is hidden before the status is checked, so it also goes away after a
		// failure.
		hideProgressBar();
		BaseJsonResponseMsg rsp = (BaseJsonResponseMsg) msg.obj;
		if (!rsp.isOK()) {
			Toast.makeText(this, rsp.getResultmessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		if (rsp instanceof GetProposalListRsp) {
			// Rows are cleared first so a reload replaces them instead of duplicating them.
			feedback_layout.removeAllViews();
			for (final Porposal p : ((GetProposalListRsp) rsp).getPorposals()) {
				View row = addRow(p.getTitle(), p.getReporttime(), null);
				row.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Each list entry opens a new instance of this same screen, in thread
						// mode.
						Intent it = new Intent(MineFeedbackActivity.this, MineFeedbackActivity.class);
						it.putExtra(PORPOSALID, p.getPorposalid());
						startActivity(it);
					}
				});
				row.setOnLongClickListener(new View.OnLongClickListener() {
					public boolean onLongClick(View v) {
						showDeleteSheet(p.getPorposalid());
						// Returning true consumes the long press, so the tap handler does not also
						// run.
						return true;
					}
				});
			}
			// The empty label is only updated for the list. In a thread it stays as it was.
			feedback_empty.setVisibility(feedback_layout.getChildCount() == 0 ? View.VISIBLE : View.GONE);
		} else if (rsp instanceof GetProposalRsp) {
			feedback_layout.removeAllViews();
			for (PorposalReport r : ((GetProposalRsp) rsp).getPorposals()) {
				addRow(r.getName(), r.getReporttime(), r.getMessage());
			}
		} else if (rsp instanceof DelProposalRsp) {
			// After a delete the list is fetched again instead of the row being removed locally.
			refresh();
		}
	}

	/** One row: name or title, time, and the message (none in the list) */
	private View addRow(String name, String time, String message) {
		// The row is inflated with the container as parent so its layout params apply, but it is
		// not attached yet; addView attaches it afterwards. A null message leaves the detail view
		// empty.
		View item = LayoutInflater.from(this).inflate(R.layout.mobark_item_outofline, feedback_layout, false);
		((TextView) item.findViewById(R.id.name)).setText(name);
		((TextView) item.findViewById(R.id.time)).setText(time);
		((TextView) item.findViewById(R.id.detail)).setText(message);
		feedback_layout.addView(item);
		return item;
	}

	private void showDeleteSheet(final String id) {
		// The sheet holds one item, Delete, so the clicked position is never checked.
		final ActionSheet menuView = new ActionSheet(this);
		menuView.setCancelButtonTitle(Utils.getString(R.string.more_exit_cancel));
		menuView.addItems(0, new String[] { Utils.getString(R.string.item_delete) });
		menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {
			@Override
			public void onItemClick(int itemPosition) {
				showProgressBar();
				// The progress bar shown here is hidden by initHandler when DelProposalRsp
				// arrives.
				sendHttpMsg(new DelProposalEvent(id), new DelProposalRsp());
				menuView.dismissMenu();
			}
		});
		menuView.setCancelableOnTouchMenuOutside(true);
		menuView.showMenu();
	}
}
