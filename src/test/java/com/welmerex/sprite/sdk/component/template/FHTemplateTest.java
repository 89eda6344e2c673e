/*
 * Registers a template component built from inline .component text, opens a page whose ui uses it
 * as the mybtn tag, and checks the native views and the template script's log. The module must be
 * registered with FHComponentManager before openPage, because the page's markup already holds the
 * mybtn tag when the page is built. The app must also be added to FHApplicationInfoManager under
 * the same "tpl" id that the module and the page use. Both managers are shared singletons, so
 * tearDown clears the apps after each test.
 */
package com.welmerex.sprite.sdk.component.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welmerex.sprite.sdk.component.FHComponentManager;
import com.welmerex.sprite.sdk.engine.FHApplicationInfo;
import com.welmerex.sprite.sdk.engine.FHApplicationInfoManager;
import com.welmerex.sprite.sdk.engine.FHPageInstance;
import com.welmerex.sprite.sdk.unity.FHOpenInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A template component (.component file) used as a tag in a page: the element shows a clone of
 * the template's ui with the template's styles, and the template script is told it was created
 * and what its attributes are.
 */
@RunWith(RobolectricTestRunner.class)
public class FHTemplateTest {

	@After
	public void tearDown() {
		// Without this, the "tpl" app would still be registered when the next test runs.
		FHApplicationInfoManager.getInstance().clearApp();
	}

	@Test
	public void aTemplateTagShowsItsUiAndRunsItsScript() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FHTemplateModule module = new FHTemplateModule("mybtn", "<component><script>var mybtn = {"
				+ "created: function () { log.push('created:' + this.getTag()); },"
				+ "attrChanged: function (k, v, init) { log.push(k + '=' + v + ':' + init);"
				+ " this.getElement('label').setText(v); } };</script>"
				+ "<style>.lbl { color: #ff0000 }</style>"
				+ "<ui><box><text id=\"label\" class=\"lbl\">-</text></box></ui></component>", "res:", "tpl", activity);
		module.fileFullPath = "res:mybtn.component";
		// as app.json's componentPaths registers it (FHConfig)
		FHComponentManager.getInstance().registerTemplate("mybtn", module);

		FHApplicationInfo app = new FHApplicationInfo(activity, "tpl");
		app.mIsSDKView = true;
		FHApplicationInfoManager.getInstance().addApp("tpl", app);
		FHOpenInfo info = new FHOpenInfo();
		info.url = "res:page.uixml";
		info.content = "<page><script>var log = [];</script><ui><box><mybtn id=\"go\" title=\"Go\" style=\"height: 40px\"/>"
				+ "</box></ui></page>";
		FHPageInstance page = app.getFHPageManager().openPage(activity, null, info, "tpl", 480, 800);
		assertNotNull(page);

		// The log must read created first, then one attrChanged for title with init true, so the
		// script learns of creation before it gets the first attribute values.
		assertEquals("created:mybtn,title=Go:true", page.jsEngine.executeScript("log.join(',')", "t.js"));
		FrameLayout host = (FrameLayout) page.getElement("go").view.getSysView();
		TextView label = (TextView) host.getChildAt(0);
		assertEquals("Go", label.getText().toString());
		// The template's .lbl rule, #ff0000, reaches the cloned text as opaque red.
		assertEquals(0xffff0000, label.getCurrentTextColor());
		// the element's own style sizes the template's root
		assertEquals(40, host.getLayoutParams().height);
		// The element's style gives no width, so the host takes the 480 page width passed to
		// openPage.
		assertEquals(480, host.getLayoutParams().width);
	}
}
