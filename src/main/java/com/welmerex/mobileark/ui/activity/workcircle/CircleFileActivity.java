/*
 * Shows an attachment's name and size, downloads it into the media center's file folder and, once
 * it is saved, hands it to whatever app views that file type. The download callback calls view,
 * which picks a MIME type from the file extension. A failed request, a failure to build the server
 * address or a missing viewer each end in a short toast.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.exception.CusHttpException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.Header;

import java.io.File;
import java.util.Locale;

/**
 * A file attached to an article: its name and size (extras file_id, file_name, file_size). The file
 * is downloaded (attachment download, /clientdownload?file_id) and then opened with the app that views
 * its type.
 */
public class CircleFileActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		String name = getIntent().getStringExtra("file_name");
		String size = getIntent().getStringExtra("file_size");
		text.setText((name == null ? "" : name) + "\n" + (size == null ? "" : size));
		setContentView(text);
		String id = getIntent().getStringExtra("file_id");
		// Without an id there is nothing to fetch, so the screen stays a plain label.
		if (id == null) {
			return;
		}
		// The saved name is the shown name, or else the last path segment of the id. The parent
		// folder is created first because the download writes straight to this path.
		File target = new File(AppConstant.getMediaCenterRootPath(this) + "file/"
				+ (name == null ? new File(id).getName() : name));
		target.getParentFile().mkdirs();
		try {
			// The id is URL-encoded except for slashes, so a path-like id keeps its segments in
			// the query.
			FinalHttp.newInstance().download(Global.getInstance().getEmpServerUrl(36865) + "?" + Uri.encode(id, "/"),
					target.getPath(), false, new AjaxCallBack<File>() {
						@Override
						public void onSuccess(File file, Header[] headers) {
							view(file);
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							Toast.makeText(CircleFileActivity.this, strMsg, Toast.LENGTH_SHORT).show();
						}
					});
		} catch (CusHttpException e) {
			Toast.makeText(this, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
		}
	}

	/** Opens the downloaded file with the app that views its type. */
	private void view(File file) {
		String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName()).toLowerCase(Locale.US);
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		try {
			startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type));
		} catch (RuntimeException e) {
			Toast.makeText(this, file.getPath(), Toast.LENGTH_SHORT).show();
		}
	}
}
