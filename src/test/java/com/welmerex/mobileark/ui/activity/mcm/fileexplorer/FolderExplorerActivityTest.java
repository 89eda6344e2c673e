/*
 * Drives FolderExplorerActivity on real files in a JUnit TemporaryFolder. The first test builds a
 * small tree and checks the listing order and filtering. It then steps into a folder, checks one
 * file and reads the chosen absolute paths from the result Intent's data_callback list. The second
 * test calls saveAs to get the Intent a caller would start, opens the explorer with it, confirms,
 * and checks that the file is copied into the external storage directory. Global gets the
 * application context before each test, so code that reads it sees the test application.
 */
package com.welmerex.mobileark.ui.activity.mcm.fileexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.gzgas.mobileark.R;
import com.welmerex.mobileark.model.Global;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Picking files in the folder browser, and saving a file somewhere else. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FolderExplorerActivityTest {

	/**
	 * Files created here are removed after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() {
		Global.getInstance().setContext(RuntimeEnvironment.getApplication());
	}

	/**
	 * Creates the parent folders first, so nested paths such as docs/a.pdf can be written. Returns
	 * the file so tests can compare its path.
	 */
	private static File write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return f;
	}

	/**
	 * Measuring and laying out the list (480 by 2000) gives it a size before a row is built; the
	 * null convertView makes the adapter inflate a fresh row.
	 */
	private static View row(ListView list, int position) {
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void picksFilesAcrossFoldersAndReturnsTheirPaths() throws Exception {
		File root = tmp.newFolder("root");
		write(new File(root, "b.txt"), "b");
		write(new File(root, ".hidden"), "h");
		// Its absolute path is the result expected after picking it inside docs.
		File inner = write(new File(root, "docs/a.pdf"), "a");
		Intent start = new Intent(RuntimeEnvironment.getApplication(), FolderExplorerActivity.class)
				.putExtra(FolderExplorerActivity.PATH_PARAM, root.getPath())
				.putExtra(FolderExplorerActivity.TITLE_PARAM, "Files");
		FolderExplorerActivity a = Robolectric.buildActivity(FolderExplorerActivity.class, start).setup().get();

		ListView list = (ListView) a.findViewById(R.id.lv_mobark_file_folder_content);
		// folders first, hidden files left out
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("docs", ((File) list.getAdapter().getItem(0)).getName());
		assertEquals("b.txt", ((File) list.getAdapter().getItem(1)).getName());

		// nothing selected: no result
		a.findViewById(R.id.btn_mobark_file_folder_ok).performClick();
		// Pressing OK with nothing checked must not finish the screen.
		assertFalse(a.isFinishing());

		// Tapping the folder row steps into docs, whose only entry is a.pdf, so the count drops to
		// 1.
		list.performItemClick(row(list, 0), 0, 0);
		assertEquals(1, list.getAdapter().getCount());
		// The row is rebuilt after the step, because the adapter now lists the folder's contents.
		View fileRow = row(list, 0);
		((ToggleButton) fileRow.findViewById(R.id.iv_mobark_file_folder_list_item_checked)).performClick();
		a.findViewById(R.id.btn_mobark_file_folder_ok).performClick();

		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		ArrayList<String> paths = shadowOf(a).getResultIntent().getStringArrayListExtra("data_callback");
		assertEquals(1, paths.size());
		// The result holds the absolute path, not the path relative to root.
		assertEquals(inner.getAbsolutePath(), paths.get(0));
	}

	@Test
	public void saveAsCopiesTheFileIntoTheShownFolder() throws Exception {
		File source = write(new File(tmp.getRoot(), "in/report.txt"), "quarterly");
		// The copy is expected directly in this directory, which must exist before the explorer
		// starts with it.
		File sd = Environment.getExternalStorageDirectory();
		sd.mkdirs();
		// A plain activity acts as caller, so the Intent that saveAs starts can be read from its
		// shadow.
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		FolderExplorerActivity.saveAs(caller, source.getPath());
		Intent start = shadowOf(caller).getNextStartedActivity();
		FolderExplorerActivity a = Robolectric.buildActivity(FolderExplorerActivity.class, start).setup().get();

		a.findViewById(R.id.btn_mobark_file_folder_ok).performClick();
		// Running the posted main-thread work lets the copy and finish happen before the checks.
		ShadowLooper.idleMainLooper();

		File copy = new File(sd, "report.txt");
		assertTrue(copy.exists());
		// Equal lengths (9 bytes for "quarterly") show that the whole file was copied.
		assertEquals(source.length(), copy.length());
		assertTrue(a.isFinishing());
	}
}
