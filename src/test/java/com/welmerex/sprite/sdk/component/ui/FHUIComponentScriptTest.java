package com.welmerex.sprite.sdk.component.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welmerex.sprite.FHSpriteUtilTest;
import com.welmerex.sprite.SpriteAppCase;
import com.welmerex.sprite.sdk.component.ui.textfield.FHUITextfield;
import com.welmerex.sprite.export.FHSpriteEngine;
import com.welmerex.sprite.export.FHSpriteView;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A page script walks and edits its element tree (Window.getElement, getChildren,
 * getParent, appendChildByXml, remove) and the page's views follow. Text typed into a text field
 * is its value attribute.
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

	/** the demo app's page (or, with xml, a page of that text added to it) shown as an embedded view */
	public static FHSpriteView openPage(TemporaryFolder tmp, String xml) throws Exception {
		File dir = FHSpriteUtilTest.demoApp(tmp);
		String page = "page.uixml";
		if (xml != null) {
			page = "test.uixml";
			Files.write(new File(dir, page).toPath(), xml.getBytes(StandardCharsets.UTF_8));
		}
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		FHSpriteEngine.getInstance().init(host);
		final FHSpriteView[] view = new FHSpriteView[1];
		FHSpriteEngine.getInstance().getView(host, "demo", dir + "/app.json", "res:" + page, 480, 800, null,
				(code, v) -> view[0] = v);
		FHSpriteUtilTest.idleUntil(() -> view[0] != null);
		return view[0];
	}

	@Test
	public void pageScriptReadsAndEditsTheElementTree() throws Exception {
		FHSpriteView view = openPage(tmp, null);
		FHJScriptInstance js = view.pageInstance.jsEngine;

		Object before = js.executeScript("var main = Window.getElement('main');"
				+ "[main.getTag(), main.getChildren().length, title.getParent().getId(), main.getFirstChild() === title].join()",
				"t.js");
		assertEquals("box,1,main,true", before);

		Object after = js.executeScript("main.appendChildByXml('<text id=\"more\">More</text>');"
				+ "var more = Window.getElement('more');"
				+ "[main.getChildren().length, more.getPrevious() === title, more.getText(), Window.getElements('text').length].join()",
				"t.js");
		assertEquals("2,true,More,2", after);
		assertEquals(2, countTexts(view.getNativeView()));

		Object removed = js.executeScript("title.remove(); main.getChildren().length + ':' + main.getFirstChild().getId()", "t.js");
		assertEquals("1:more", removed);
		assertEquals(1, countTexts(view.getNativeView()));

		// markup that does not parse changes nothing
		Object kept = js.executeScript("main.setInnerHTML('<text>Tom & Ann</text>'); main.getChildren().length + ':' + more.getText()", "t.js");
		assertEquals("1:More", kept);
	}

	@Test
	public void typedTextBecomesTheFieldsValue() throws Exception {
		FHSpriteView view = openPage(tmp, "<page><ui><box><textfield id=\"name\" value=\"a\"/></box></ui><script>"
				+ "var field = Window.getElement('name'); var changed = null;"
				+ " field.on('textChanged', function (t) { changed = t; });</script></page>");
		FHJScriptInstance js = view.pageInstance.jsEngine;
		FHUITextfield field = (FHUITextfield) view.pageInstance.getElement("name").view;
		assertEquals("a", field.edittext.getText().toString());
		field.edittext.append("bc");
		assertEquals("abc|abc", js.executeScript("field.getAttr('value') + '|' + changed", "t.js"));
	}
}
