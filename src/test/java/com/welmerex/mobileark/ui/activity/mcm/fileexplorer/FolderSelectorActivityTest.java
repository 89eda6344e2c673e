/*
 * Checks the chain from FolderSelectorActivity through IMFileExplorerActivity and back. A person
 * with an account is saved, and one file is placed under that account's IM files directory. The
 * test taps the selector's IM entry and builds the explorer from the Intent the selector started
 * for a result. It checks the single file, confirms, and passes the explorer's result back to the
 * selector with receiveResult, because the two activities are built separately. The selector must
 * then finish with RESULT_OK and the same absolute path in data_callback.
 */
package com.welmerex.mobileark.ui.activity.mcm.fileexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.gzgas.mobileark.R;
import com.welmerex.mobileark.StartRun;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.util.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Choosing a file the user received in IM: all of the account's IM files in one list, the pick goes back to the caller. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FolderSelectorActivityTest {

	@Test
	public void imFilesOfTheAccountArePickedThroughTheSelector() throws Exception {
		StartRun.freshProcess();
		PersonInfo person = new PersonInfo();
		person.setAccount("zhangwei");
		// The saved account decides which subfolder of the IM files directory is listed.
		Global.getInstance().savePerson(person);
		// The file sits one folder below the account directory, yet it is the one listed entry, so
		// the explorer collects files from nested folders into one list.
		File dir = new File(Utils.getSysDirectory("im_files") + "/zhangwei/2026-12");
		dir.mkdirs();
		File got = new File(dir, "minutes.docx");
		FileOutputStream out = new FileOutputStream(got);
		// A single byte is enough; only the file's presence and path are checked.
		out.write(1);
		out.close();

		FolderSelectorActivity selector = Robolectric.buildActivity(FolderSelectorActivity.class).setup().get();
		selector.findViewById(R.id.mobark_mcm_ex_imdir).performClick();
		// The selector starts the explorer for a result, so the Intent is taken from the
		// for-result record and reused for receiveResult below.
		Intent open = shadowOf(selector).getNextStartedActivityForResult().intent;
		assertEquals(IMFileExplorerActivity.class.getName(), open.getComponent().getClassName());

		IMFileExplorerActivity im = Robolectric.buildActivity(IMFileExplorerActivity.class, open).setup().get();
		ListView list = (ListView) im.findViewById(R.id.lv_mobark_file_folder_content);
		assertEquals(1, list.getAdapter().getCount());
		((ToggleButton) list.getAdapter().getView(0, null, list).findViewById(R.id.iv_mobark_file_folder_list_item_checked)).performClick();
		im.findViewById(R.id.btn_mobark_file_folder_ok).performClick();
		assertTrue(im.isFinishing());

		// Hands the explorer's code and Intent to the selector as its onActivityResult, which then
		// finishes with the pick.
		shadowOf(selector).receiveResult(open, shadowOf(im).getResultCode(), shadowOf(im).getResultIntent());
		assertTrue(selector.isFinishing());
		ArrayList<String> paths = shadowOf(selector).getResultIntent().getStringArrayListExtra("data_callback");
		assertEquals(got.getAbsolutePath(), paths.get(0));
		assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
	}

	@After
	public void tearDown() throws Exception {
		// Resets process state, so the saved person does not leak into later tests.
		StartRun.freshProcess();
	}
}
