/*
 * Builds the post form in code: a radio list of circles, a subject, the text and a picture picker.
 * Posting works as a chain of callbacks. send checks the input, upload reads and uploads local
 * pictures one by one, and post sends the article with the collected paths. The radio button ids
 * are the circle's index plus 1, which ties showCircles, send and post to the order of the circles
 * list. The protected fields let a subclass prefill the form after onCreate.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.mediaselector.MediaSelector;
import com.welmerex.mediaselector.util.MediaItem;
import com.welmerex.mobileark.ui.fragment.workcircle.WorkCircleFragment;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.welmerex.mos.workgroup.response.GetGroupMyfollowAndRecommendResponse;
import com.gzgas.mobileark.R;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import okio.Okio;

/**
 * Writes an article into one of the followed circles as the circle tabs hold them (asked of the server when
 * the tabs have none yet): the circle shown in the feed's tab is chosen first (tabs 0 and 1 are the latest
 * and hot feeds, 2 on the circles). Words make a text article (type "1"); pictures from the media selector are
 * uploaded first and make a picture article ("2"). A post tells the circle screen to show the latest.
 */
public class SelectWorkCirleTypeActivity extends Activity {

	/**
	 * Starts the screen without asking for a result; selectPosition is the feed's tab index, which
	 * showCircles maps to a circle.
	 */
	public static void actionStart(Activity activity, int selectPosition, int type) {
		Intent intent = new Intent(activity, SelectWorkCirleTypeActivity.class);
		intent.putExtra("select_position", selectPosition);
		intent.putExtra("type", type);
		activity.startActivity(intent);
	}

	/**
	 * Its order fixes the radio ids, so it is only appended to, never reordered.
	 */
	protected final ArrayList<WorkGroupinfo> circles = new ArrayList<WorkGroupinfo>();
	protected RadioGroup group;
	protected EditText subject;
	protected EditText content;
	private TextView pictureCount;
	/** the pictures to post (file or content URIs) and ready picture URLs (a shared link's) */
	protected final ArrayList<Uri> pictures = new ArrayList<Uri>();
	/**
	 * These go into the article's paths as they are, ahead of any uploaded pictures.
	 */
	protected final ArrayList<String> pictureUrls = new ArrayList<String>();
	/** the article's type when it has pictures */
	protected String pictureType = "2";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		group = new RadioGroup(this);
		group.setId(R.id.wc_circle_choice);
		root.addView(group);
		subject = new EditText(this);
		subject.setId(R.id.wc_circle_subject);
		subject.setHint(R.string.wc_circle_subject_hint);
		root.addView(subject);
		content = new EditText(this);
		content.setId(R.id.wc_circle_input);
		content.setHint(R.string.wc_circle_input_hint);
		root.addView(content);
		Button add = new Button(this);
		add.setId(R.id.wc_circle_pictures);
		add.setText(R.string.wc_circle_pictures);
		root.addView(add);
		pictureCount = new TextView(this);
		pictureCount.setId(R.id.wc_circle_picture_count);
		root.addView(pictureCount);
		Button post = new Button(this);
		post.setId(R.id.wc_circle_send);
		post.setText(R.string.wc_circle_send);
		root.addView(post);
		setContentView(root);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickPictures();
			}
		});
		post.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		// addAll copies the entries, so later changes to the fragment's static list do not shift
		// the indices used here.
		circles.addAll(WorkCircleFragment.circleSelectList);
		if (circles.isEmpty()) {
			// This fetch runs only when the tabs held no circles; the followed circles in the
			// response are appended and the radio list is rebuilt.
			MAWorkGroupManager.getMyFollowAndRecommendGroupfromnet(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					circles.addAll(((GetGroupMyfollowAndRecommendResponse) msg.obj).getMyfollowWorkGroupinfos());
					showCircles();
				}
			}, toaster(), 0, 0);
		}
		// Runs at once, even with an empty list, and runs again when the fetch returns.
		showCircles();
	}

	private void showCircles() {
		group.removeAllViews();
		// Tabs 0 and 1 are not circles. Example: position 3 gives 1, so the second circle (radio
		// id 2) is checked. Positions 0 and 1 give -2 and -1, which fall back to the first circle.
		int checked = getIntent().getIntExtra("select_position", 0) - 2;
		for (int i = 0; i < circles.size(); i++) {
			RadioButton rb = new RadioButton(this);
			// The ids start at 1; send and post subtract 1 to get back the index into circles.
			rb.setId(i + 1);
			rb.setText(circles.get(i).name);
			group.addView(rb);
		}
		if (!circles.isEmpty()) {
			group.check(checked >= 0 && checked < circles.size() ? checked + 1 : 1);
		}
	}

	protected void showPictures() {
		// Local pictures and ready URLs are counted together; a count of zero clears the label.
		int n = pictures.size() + pictureUrls.size();
		pictureCount.setText(n == 0 ? "" : getString(R.string.wc_circle_picture_count, n));
	}

	private void pickPictures() {
		MediaSelector.create(this).setSendingString(getString(R.string.wc_circle_send))
				.setMaxSize(9 - pictures.size()).setCallBack(new MediaSelector.MediaSelectCallback() {
					@Override
					public void onCompressStart() {
					}

					@Override
					public void onFinish(boolean isOriginal, List<MediaItem> mediaItems) {
						for (MediaItem item : mediaItems) {
							// The original file is used when the user picked originals, otherwise
							// the compressed thumbnail.
							pictures.add(Uri.fromFile(new File(isOriginal ? item.mediaPath : item.thumbnailPath)));
						}
						showPictures();
					}

					@Override
					public void onCancel() {
					}
				}).show();
	}

	private Handler toaster() {
		// Each call makes a new handler that shows the message text as a toast.
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Toast.makeText(SelectWorkCirleTypeActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
			}
		};
	}

	private void send() {
		// With no radio checked the id is -1, so index -2 fails the range check.
		int index = group.getCheckedRadioButtonId() - 1;
		String text = content.getText().toString().trim();
		// Sending needs a circle and either text or at least one picture; the subject may be
		// empty. Otherwise nothing happens and no message is shown.
		if (index < 0 || index >= circles.size()
				|| (text.length() == 0 && pictures.isEmpty() && pictureUrls.isEmpty())) {
			return;
		}
		// The copy keeps pictureUrls unchanged, so a failed attempt can be sent again without
		// repeating the URLs.
		upload(0, new ArrayList<String>(pictureUrls));
	}

	/** Uploads the pictures from the i-th on, then posts the article with their paths */
	private void upload(final int i, final ArrayList<String> paths) {
		// Each upload's success handler starts the next one, so uploads run one at a time and the
		// paths keep the pictures' order. Example: 1 URL and 2 pictures end as [url, path0,
		// path1].
		if (i == pictures.size()) {
			post(paths);
			return;
		}
		byte[] data;
		try {
			InputStream in = getContentResolver().openInputStream(pictures.get(i));
			try {
				// The whole picture is read into memory before it is uploaded.
				data = Okio.buffer(Okio.source(in)).readByteArray();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// A failed read stops the chain: nothing is posted and the paths already uploaded are
			// dropped.
			Toast.makeText(this, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
			return;
		}
		MAWorkGroupManager.groupFileUploadfromnet(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The upload's success message carries the stored file path.
				paths.add((String) msg.obj);
				upload(i + 1, paths);
			}
		}, toaster(), data);
	}

	private void post(List<String> paths) {
		// The circle is looked up again from the currently checked radio button. An article with
		// no paths is type "1", otherwise pictureType. The paths are sent as one comma-joined
		// string, and the new article's id goes back to the caller.
		MAWorkGroupManager.groupArticlePostfromnet(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				setResult(RESULT_OK, new Intent().putExtra("article_id", (String) msg.obj));
				EventBus.getDefault().post(new WorkCircleRefreshEvent());
				finish();
			}
		}, toaster(), circles.get(group.getCheckedRadioButtonId() - 1).id, paths.isEmpty() ? "1" : pictureType,
				subject.getText().toString().trim(), content.getText().toString().trim(), TextUtils.join(",", paths));
	}
}
