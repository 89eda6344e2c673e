/*
 * Lists the entries of one folder at a time and remembers which files the user ticked. addData
 * swaps the shown entries but leaves selected alone, so ticks made in one folder survive browsing
 * into another, and getSelectData returns all of them. Each bound row's toggle writes straight
 * into that shared list.
 */
package com.welmerex.mobileark.ui.adapter.mcm;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welmerex.util.Utils;
import com.gzgas.mobileark.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the file explorer: folders and files with name, size and date; files carry a toggle
 * that selects them. The selection is kept across folders until the screen closes.
 */
public class FileListExAdapter extends BaseAdapter {

	private final Activity context;
	private final List<File> data = new ArrayList<File>();
	/**
	 * Matching uses File.equals, which compares paths, so a ticked file is found again when its
	 * folder is listed anew.
	 */
	private final ArrayList<File> selected = new ArrayList<File>();
	/** Save-as mode: nothing is selected, the toggles are hidden. */
	private boolean saveAs = false;

	public FileListExAdapter(Activity context) {
		this.context = context;
	}

	/** Shows these files instead of the ones shown before. */
	public void addData(List<File> files) {
		// Replaces rather than appends; no redraw happens here, so notifyDataSetChanged must
		// follow.
		data.clear();
		if (files != null) {
			data.addAll(files);
		}
	}

	public void isSaveAs() {
		saveAs = true;
	}

	/** The files the user selected, in the order selected. */
	public ArrayList<File> getSelectData() {
		// A copy, so callers cannot change the selection through it.
		return new ArrayList<File>(selected);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.mobark_item_mcm_file, parent, false);
		}
		final File file = data.get(position);
		ImageView icon = (ImageView) convertView.findViewById(R.id.iv_mobark_file_folder_list_item_icon);
		TextView name = (TextView) convertView.findViewById(R.id.tv_mobark_file_folder_list_item_name);
		TextView info = (TextView) convertView.findViewById(R.id.tv_mobark_file_folder_list_item_info);
		ToggleButton checked = (ToggleButton) convertView.findViewById(R.id.iv_mobark_file_folder_list_item_checked);

		name.setText(file.getName());
		// Shown for folders as well. File.lastModified gives 0 for a missing entry, which shows as
		// the epoch date.
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(file.lastModified()));
		if (file.isDirectory()) {
			icon.setImageResource(R.drawable.mobark_mcm_folder);
			info.setText(date);
		} else {
			icon.setImageResource(R.drawable.mobark_mcm_file);
			info.setText(Utils.getNetFileSizeDescription(file.length()) + "  " + date);
		}
		// The old listener is removed first. A recycled row still carries the listener of the file
		// it showed before, and setChecked below would otherwise add or remove that other file.
		checked.setOnCheckedChangeListener(null);
		checked.setVisibility(file.isDirectory() || saveAs ? View.GONE : View.VISIBLE);
		checked.setChecked(selected.contains(file));
		checked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// Keeps the same file from entering the selection twice.
					if (!selected.contains(file)) {
						selected.add(file);
					}
				} else {
					selected.remove(file);
				}
			}
		});
		return convertView;
	}
}
