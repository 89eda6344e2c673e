/*
 * Collects feedback text and optional contact info and submits it as an EmpProposalReportEvent
 * over HTTP. The submit click only checks that the text is not blank, then posts
 * PROPOSAREPORT_MSGNO to the handler. initHandler builds and sends the request. For the reply
 * delivered under code 1019, it shows the server's message and, on success, clears both inputs.
 * When the screen is opened with isFromFeedbackDetail set, the history button is hidden and the
 * passed porposalid goes into the request.
 */
package com.welmerex.mobileark.ui.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welmerex.mobileark.net.event.EmpProposalReportEvent;
import com.welmerex.mobileark.net.rsp.ProposalReportRsp;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.util.Utils;
import com.gzgas.mobileark.R;

public class ProposaReportActivity extends BaseActivity {
	private static final int PROPOSAREPORT_MSGNO = 1;
	private EditText emp_proposa_comment_input;
	private EditText emp_proposa_address_input;
	private String message;
	private Button reportbtn;
	private boolean isFromFeedbackDetail = false;;
	/**
	 * Stays empty unless the activity was opened from a feedback detail screen, in which case it
	 * takes the porposalid extra.
	 */
	private String porposalid="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findAllButton();
		showLeftBtnLayout();
		showFirstBtnLayout();
		// Must run before the listener below is attached, since reportbtn and both inputs are null
		// until initId looks them up.
		initId();
	
		mobark_img_first.setImageResource(R.drawable.mobark__proposa_selector);
		titleText.setText(Utils.getString(R.string.more_about_feedback));
		
		//判断是否从历史建议详情返回这个页面
		isFromFeedbackDetail = getIntent().getBooleanExtra("isFromFeedbackDetail", false);
		if(isFromFeedbackDetail)
		{
			mobark_img_first.setVisibility(View.GONE);//如果是从历史建议界面跳转过来，就隐藏建议按钮
			porposalid = getIntent().getStringExtra("porposalid");
		}
		
		// "提交"按钮的监听
		reportbtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// 1. 判断用户反馈内容是否为空
				message = emp_proposa_comment_input.getText()
						.toString();
				// 2. 内容不为空
				if (message != null && message.trim().length() > 0)
				{

					// Whitespace-only text such as "   " trims to length 0 and gets the toast
					// instead; the request itself is built later in initHandler, not here.
					getmHandler().sendEmptyMessage(PROPOSAREPORT_MSGNO);

				} else
				{
					Toast.makeText(ProposaReportActivity.this,
							Utils.getString(R.string.more_feedback_content),
							Toast.LENGTH_SHORT).show();
				}

			}

		});
		
		mobark_img_first.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0)
			{	
				//从反馈转到历史反馈
				Intent it =new Intent(ProposaReportActivity.this,MineFeedbackActivity.class);
				startActivity(it);
			}
		});

	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is reported as handled, so only back has an effect here, closing the screen;
		// other keys are swallowed without action.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return true;
	}

	@Override
	public void initHandler(Message msg) {
		switch (msg.what)
		{
		// 1. 发消息
		case PROPOSAREPORT_MSGNO:
		{
			showProgressBar();
			EmpProposalReportEvent proE = new EmpProposalReportEvent();
			// Re-reads the input when the message is handled rather than using the field set by
			// the click listener.
			String message = emp_proposa_comment_input.getText().toString();

			proE.porposalid = porposalid;
			proE.contactinfo = emp_proposa_address_input.getText().toString();
			proE.message = message;

			ProposalReportRsp rsp = new ProposalReportRsp();
			sendHttpMsg(proE, rsp);
		}
			break;
		// 2. 处理服务端返回的消息
		case 1019:
		{
			hideProgressBar();
			// Reply objects of another type under this code only hide the progress bar.
			if (msg.obj instanceof ProposalReportRsp)
			{
				ProposalReportRsp proRsp = (ProposalReportRsp) msg.obj;
				if (proRsp.isOK())
				{
					Toast.makeText(ProposaReportActivity.this,
							proRsp.getResultmessage(), Toast.LENGTH_SHORT)
							.show();
					// 提交完后清空EditText的内容
					emp_proposa_comment_input.setText("");
					// Only success clears the inputs, so after a failure the user can resubmit the
					// same text.
					emp_proposa_comment_input.setHint(Utils
							.getString(R.string.more_feedback_content));
					emp_proposa_address_input.setText("");
					emp_proposa_address_input.setHint(Utils
							.getString(R.string.more_feedback_contact));

				} else
				{
					Toast.makeText(ProposaReportActivity.this,
							proRsp.getResultmessage(), Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
			break;
		}
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.emp_proposareport);
	}

	private void initId() {
		reportbtn = (Button) findViewById(R.id.report_ok);
		emp_proposa_comment_input = (EditText) findViewById(R.id.emp_proposa_comment_input);
		emp_proposa_address_input = (EditText) findViewById(R.id.emp_proposa_address_input);
	}

}
