/*
 * Checks how the engine turns virtual paths into files under the client root and into server URLs.
 * "sys:" paths, with backslashes or slashes, map to the root. "res:" paths map under
 * apps/<appId>/. Relative paths resolve against the page's folder, and a page loaded from a server
 * resolves against its URL.
 */
package com.welmerex.gaea.client.util;

import static org.junit.Assert.assertEquals;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.config.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The engine's virtual paths, which the databases, logs, XML files and plug-ins rest on. */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {
	private String root;

	@Before
	public void setUp() {
		// `getRootPath` is read only after `AppContext.context` is set, which the root path
		// depends on.
		AppContext.context = RuntimeEnvironment.getApplication();
		root = AppConfig.getRootPath();
	}

	@Test
	public void sysAndResPathsMapIntoTheClientRoot() {
		assertEquals(root + "data/db/a.db3", CommonUtils.toRealPath("sys:\\data\\db\\a.db3"));
		assertEquals(root + "apps/crm/img/x.png", CommonUtils.toAppRealPath("crm", "res:/img/x.png"));
	}

	@Test
	public void relativePathsResolveBesideThePage() {
		// The page "res:pages/main.uixml" sits in apps/crm/pages/, so "../data/list.xml" resolves
		// to apps/crm/data/list.xml.
		assertEquals(root + "apps/crm/data/list.xml",
				CommonUtils.resolvePath("", "../data/list.xml", "crm", "res:pages/main.uixml"));
		// With no page path, a relative name lands directly under the app's folder.
		assertEquals(root + "apps/crm/list.xml", CommonUtils.resolvePath("", "list.xml", "crm", ""));
		assertEquals("/sdcard/a.txt", CommonUtils.resolvePath("", "file:///sdcard/a.txt", "crm", ""));
	}

	@Test
	public void aServerPageResolvesAgainstItsUrl() {
		// The relative name replaces the last segment of the page URL, index.html, while an
		// absolute URL (next line) passes through unchanged.
		assertEquals("http://127.0.0.1:8080/app/img/a.png",
				CommonUtils.resolveUri("crm", "img/a.png", "", "", "http://127.0.0.1:8080/app/index.html"));
		assertEquals("http://127.0.0.1/b.js", CommonUtils.resolveUri("crm", "http://127.0.0.1/b.js", "", "", ""));
	}
}
