package com.welmerex.mobileark.pad;

import com.welmerex.mobileark.ui.activity.MainActivity;

/**
 * The main screen on a pad (landscape; BaseMainActivity sets the orientation). Pages that open
 * inside it go through ActivityUtil.startPageById.
 */
public class MainPadActivity extends MainActivity {
}
