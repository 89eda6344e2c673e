package com.welmerex.mobileark.ui.activity.im;

import android.os.Bundle;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;

import com.welmerex.mobileark.ui.activity.SimpleActivity;

/**
 * Details of one group chat. Keeps the member pictures of each group chat's avatar, by group id,
 * for the lists that draw group avatars.
 */
public class IMGroupInfoActivity extends SimpleActivity {
	/** group id -> pictures of its first members, for round group avatars */
	public static HashMap<String, ArrayList<Bitmap>> groupHeaderHashMap = new HashMap<String, ArrayList<Bitmap>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Group chat");
	}
}
