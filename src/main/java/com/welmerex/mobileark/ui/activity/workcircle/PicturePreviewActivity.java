/*
 * Starts and runs a full-screen pager of pictures. actionStart packs the paths and options into
 * the intent. onCreate builds one image page per path, loaded by Glide, then jumps to the
 * requested position. A tap on any page finishes the activity.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * The pictures of an article (or of a selection) full screen, one page each, starting at the one
 * tapped; a tap closes it. Extras: "paths" all pictures, "selected" the chosen ones, "position",
 * "mode" (4: preview only) and "original".
 */
public class PicturePreviewActivity extends Activity {

	public static void actionStart(Context context, ArrayList<String> paths, ArrayList<String> selected, int position,
			int mode, boolean original) {
		Intent intent = new Intent(context, PicturePreviewActivity.class);
		intent.putStringArrayListExtra("paths", paths);
		intent.putStringArrayListExtra("selected", selected);
		intent.putExtra("position", position);
		intent.putExtra("mode", mode);
		intent.putExtra("original", original);
		// Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, or the
		// platform throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing paths extra gives an empty pager instead of a null list.
		final ArrayList<String> paths = getIntent().getStringArrayListExtra("paths") == null ? new ArrayList<String>()
				: getIntent().getStringArrayListExtra("paths");
		ViewPager pager = new ViewPager(this);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return paths.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's object is its own ImageView, so an identity check is the match.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(PicturePreviewActivity.this);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				Glide.with(PicturePreviewActivity.this).load(paths.get(position)).into(image);
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Pages that leave the pager's kept range are removed; instantiateItem makes a new
				// view and starts a new load when they come back.
				container.removeView((View) object);
			}
		});
		setContentView(pager);
		// This is set after the adapter so the position falls within the pages; ViewPager clamps
		// an index past the end to the last page.
		pager.setCurrentItem(getIntent().getIntExtra("position", 0));
	}
}
