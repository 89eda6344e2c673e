package com.welmerex.mobileark.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ListView;

import com.gzgas.mobileark.R;
import com.welmerex.backend.Backend;
import com.welmerex.mobileark.StartRun;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.ui.activity.MainActivity;
import com.welmerex.sprite.FHSpriteUtilTest;
import com.welmerex.sprite.sdk.common.FHBaseActivity;
import com.welmerex.sprite.sdk.engine.FHApplicationInfoManager;
import com.welmerex.util.Utils;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The worktable page (licensed: started directly after login as the main screen would show it):
 * the server's apps and the installed ones; an installed sprite app opens.
 */
@RunWith(RobolectricTestRunner.class)
public class WorktableFragmentTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void tearDown() {
		FHApplicationInfoManager.getInstance().clearApp();
		AppManager.getInstance().reAddServerList(new ArrayList<AppDataInfo>());
	}

	@Test
	public void listsTheAppsAndOpensAnInstalledSpriteApp() throws Exception {
		StartRun.freshProcess();
		Backend backend = StartRun.backend();
		try {
			StartRun run = new StartRun(false);
			MainActivity main = run.loginToMain(backend, "zhangwei", "zw2024");
			// the demo sprite app installed as the app's installer leaves it: its files and a config.xml
			File dir = new File(Utils.getAppDirectory("demo_at1"));
			assertTrue(dir.mkdirs());
			for (File f : FHSpriteUtilTest.demoApp(tmp).listFiles()) {
				Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
			}
			FileWriter config = new FileWriter(new File(dir, "config.xml"));
			config.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><config><appid>demo</appid><appname>Demo</appname>"
					+ "<version>1.0</version><apptype>1</apptype><enginetype>2</enginetype><icon logo=\"\"/></config>");
			config.close();
			ArrayList<AppDataInfo> offered = new ArrayList<AppDataInfo>();
			offered.add(new AppDataInfo("Expenses", "expenses", "4", 0, "1.0"));
			AppManager.getInstance().reAddServerList(offered);

			final WorktableFragment page = new WorktableFragment();
			main.getSupportFragmentManager().beginTransaction().add(R.id.main_content, page, "worktable").commitNow();
			final GridView grid = (GridView) page.getView().findViewById(R.id.work_app_grid);
			StartRun.waitFor("the installed app in the grid", () -> grid.getAdapter().getCount() > 1);
			ListView server = (ListView) page.getView().findViewById(R.id.work_server_list);
			assertEquals("Expenses", server.getAdapter().getItem(0));

			int demo = 0;
			while (!"Demo".equals(((AppDataInfo) grid.getAdapter().getItem(demo)).name_)) {
				demo++;
			}
			grid.performItemClick(null, demo, demo);
			FHBaseActivity first = run.next(FHBaseActivity.class);
			assertEquals("Hello sprite", FHSpriteUtilTest.findText(first.mRootView.getNativeView()).getText().toString());
		} finally {
			backend.stop();
		}
	}
}
