package com.welmerex.sprite.sdk.component.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welmerex.sprite.FHSpriteUtilTest;
import com.welmerex.sprite.SpriteAppCase;
import com.welmerex.sprite.export.FHSpriteEngine;
import com.welmerex.sprite.export.FHSpriteView;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 5: a page script walks and edits its element tree (Window.getElement, getChildren,
 * getParent, appendChildByXml, remove) and the page's views follow.
 */
@RunWith(RobolectricTestRunner.class)
public class FHUIComponentScriptTest extends SpriteAppCase {

	private static int countTexts(View view) {
		if (view instanceof TextView) {
			return 1;
		}
		int n = 0;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				n += countTexts(((ViewGroup) view).getChildAt(i));
			}
		}
		return n;
	}

	@Test
	public void pageScriptReadsAndEditsTheElementTree() throws Exception {
		File dir = FHSpriteUtilTest.demoApp(tmp);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		FHSpriteEngine.getInstance().init(host);
		final FHSpriteView[] view = new FHSpriteView[1];
		FHSpriteEngine.getInstance().getView(host, "demo", dir + "/app.json", "res:page.uixml", 480, 800, null,
				(code, v) -> view[0] = v);
		FHSpriteUtilTest.idleUntil(() -> view[0] != null);
		FHJScriptInstance js = view[0].pageInstance.jsEngine;

		Object before = js.executeScript("var main = Window.getElement('main');"
				+ "[main.getTag(), main.getChildren().length, title.getParent().getId(), main.getFirstChild() === title].join()",
				"t.js");
		assertEquals("box,1,main,true", before);

		Object after = js.executeScript("main.appendChildByXml('<text id=\"more\">More</text>');"
				+ "var more = Window.getElement('more');"
				+ "[main.getChildren().length, more.getPrevious() === title, more.getText(), Window.getElements('text').length].join()",
				"t.js");
		assertEquals("2,true,More,2", after);
		assertEquals(2, countTexts(view[0].getNativeView()));

		Object removed = js.executeScript("title.remove(); main.getChildren().length + ':' + main.getFirstChild().getId()", "t.js");
		assertEquals("1:more", removed);
		assertEquals(1, countTexts(view[0].getNativeView()));
	}
}
