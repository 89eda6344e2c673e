/*
 * Reuses the post screen and, once the parent has built the form, fills it from the intent. It
 * checks in order: link extras, a multi-item stream, a single stream, and finally plain text.
 * Shared URIs pass through isPrivateUri first, so files that belong to this app itself are never
 * read and uploaded.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Bundle;

import com.gzgas.mobileark.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Shares to the work circle: a link from the share panel (actionStart's extras: its title, description,
 * picture and link, posted as "description\nlink" with the type given), or text or images another app
 * sent (ACTION_SEND text/plain or image/*, ACTION_SEND_MULTIPLE images; handed on by IntentSendActivity or
 * the main screen). The shared content fills the post screen, where the user picks a circle, adds words and
 * sends it.
 */
public class ShowWorkCirleActivity extends SelectWorkCirleTypeActivity {

	/**
	 * Opens the work circle post screen with a shared link: type of post, its title, description,
	 * source app, where it came from ("channel"...), picture and link.
	 */
	public static void actionStart(Activity activity, int type, int requestCode, String title, String desc,
			String appName, String from, String imgUrl, String link) {
		// startActivityForResult lets the caller receive the article_id that the post screen
		// returns.
		Intent intent = new Intent(activity, ShowWorkCirleActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("title", title);
		intent.putExtra("desc", desc);
		intent.putExtra("appName", appName);
		intent.putExtra("from", from);
		intent.putExtra("imgUrl", imgUrl);
		intent.putExtra("link", link);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super must run first, because it creates subject, content and the picture lists that are
		// filled below.
		super.onCreate(savedInstanceState);
		setTitle(R.string.quanzi);
		Intent intent = getIntent();
		if (intent.hasExtra("link")) {
			subject.setText(intent.getStringExtra("title"));
			String desc = intent.getStringExtra("desc");
			// Example: a null description and the link L give the text "\nL".
			content.setText((desc == null ? "" : desc) + "\n" + intent.getStringExtra("link"));
			// This only matters when the article has paths; with no image URL and no pictures the
			// post is still sent as type "1".
			pictureType = String.valueOf(intent.getIntExtra("type", 2));
			// An empty image URL is skipped, so it is neither counted nor posted.
			if (intent.getStringExtra("imgUrl") != null && intent.getStringExtra("imgUrl").length() > 0) {
				pictureUrls.add(intent.getStringExtra("imgUrl"));
			}
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
			ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			if (uris != null) {
				for (Uri uri : uris) {
					// A URI that points into this app's own files or providers is dropped, so only
					// other apps' content is uploaded.
					if (!isPrivateUri(uri)) {
						pictures.add(uri);
					}
				}
			}
		} else if (intent.getParcelableExtra(Intent.EXTRA_STREAM) != null) {
			Uri uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
			if (!isPrivateUri(uri)) {
				pictures.add(uri);
			}
		} else {
			// Plain text shares fill the subject and body; either extra may be null.
			subject.setText(intent.getStringExtra(Intent.EXTRA_SUBJECT));
			content.setText(intent.getStringExtra(Intent.EXTRA_TEXT));
		}
		// Updates the count for the link image or the shared streams.
		showPictures();
	}

	/**
	 * A null URI, a file URI with no path, or a path that cannot be resolved counts as private, so
	 * it is rejected.
	 */
	private boolean isPrivateUri(Uri uri) {
		if (uri == null) {
			return true;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			String path = uri.getPath();
			if (path == null) {
				return true;
			}
			try {
				// The paths are made canonical first, which resolves ".." and symbolic links; for
				// example, a path that climbs out and back into the data directory still matches.
				String canonical = new File(path).getCanonicalPath();
				String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
				// The separator is added so that a directory whose name merely starts with the
				// data directory's name does not match.
				return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator);
			} catch (IOException e) {
				return true;
			}
		}
		if ("content".equalsIgnoreCase(uri.getScheme()) && uri.getAuthority() != null) {
			ProviderInfo info = getPackageManager().resolveContentProvider(uri.getAuthority(), 0);
			// A content URI is private only when its authority resolves to a provider that belongs
			// to this package. Any other scheme is allowed.
			return info != null && getPackageName().equals(info.packageName);
		}
		return false;
	}
}
