/*
 * A page that draws nothing. On creation it hands its message argument to StartGroupChatActivity
 * for forwarding, then pops the back stack so no empty page is left in the frame.
 */
package com.welmerex.mobileark.pad.fragment.contact;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.mobileark.ui.activity.StartGroupChatActivity;

/**
 * Forwarding on a pad: the "message" argument (YuntxBaseMsg) goes to the receivers picked in
 * StartGroupChatActivity (type forward_to_im), as on a phone; the page then closes.
 */
public class TransformInfoFragment extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the arguments or the message are missing, the launch is skipped but the page still
		// pops.
		YuntxBaseMsg message = getArguments() == null ? null : (YuntxBaseMsg) getArguments().getSerializable("message");
		if (message != null && getActivity() != null) {
			Intent intent = new Intent(getActivity(), StartGroupChatActivity.class);
			intent.putExtra("type", "forward_to_im");
			intent.putExtra("forward_data_type", "forward_data_im_message");
			intent.putExtra("forward_data", message);
			startActivity(intent);
		}
		// Pops the last back stack entry right away, whether or not a forward was started.
		if (getFragmentManager() != null) {
			getFragmentManager().popBackStack();
		}
	}
}
