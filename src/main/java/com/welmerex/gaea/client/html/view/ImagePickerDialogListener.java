/*
 * Handles the choice made in an image-source dialog. Item 0 opens the camera, item 1 opens the
 * gallery picker, and item 2 launches HomeActivity to pick a file. Each starts an activity for a
 * result, so the outcome arrives back in the host activity under the request code given. Any other
 * index does nothing.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.mam.html5.DialogItemClickListener;
import com.welmerex.gaea.client.mam.html5.HomeActivity;
import com.welmerex.gaea.client.util.CommonUtils;
import com.welmerex.sprite.way.locus.DrawPatternActivity;

import java.io.File;

class ImagePickerDialogListener implements DialogItemClickListener {
    final ExmobiWebChromeClient chromeClient;
    
    ImagePickerDialogListener(ExmobiWebChromeClient chromeClient) {
        this.chromeClient = chromeClient;
    }

    @Override
    public void onDialogItemClick(Dialog dialog, int i) {
        if (i == 0) {
			String path = (AppConfig.getRootPath() + "data/tmp/");
			path = path + "/" + CommonUtils.getTimestamp() + ".jpg";
			// Removes the double slash made by appending "/" to a path that already ends in "/".
			// For example, "root/data/tmp//123.jpg" becomes "root/data/tmp/123.jpg".
			path = path.replace("//", "/");
			GaeaAndroid activity = (GaeaAndroid) AppContext.getContext();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra("android.intent.extra.videoQuality", 1);
			// The output URI is kept in the static AppConfig.cameraImageUri so the code handling
			// the result can find the saved photo.
			AppConfig.cameraImageUri = Uri.fromFile(new File(path));
			intent.putExtra("output", AppConfig.cameraImageUri);

			if (activity != null) {
				DrawPatternActivity.skipLockCheck = true;
				activity.startActivityForResult(intent, 2905);
			}
		} else if (i == 1) {
			Intent intent = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			AppContext.getActivity().startActivityForResult(intent, 2912);
		}else if(i == 2) {
		    HomeActivity.launchForResult(AppContext.getActivity(), 211001, "file");
		}
    }
}
