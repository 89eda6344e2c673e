/*
 * Feeds page XML straight to FHXMLParser, without opening a page, and checks the DOM it builds or
 * the error it keeps. parse returns null on failure, and getErrorMessage then holds the text,
 * prefixed with the tag passed to setLogTag beforehand.
 */
package com.welmerex.sprite.sdk.dom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Page XML: a broken page gives no DOM and an error naming the page and the line; element text
 * is trimmed, script text is kept as written.
 */
@RunWith(RobolectricTestRunner.class)
public class FHXMLParserTest {

	@Test
	public void aBrokenPageGivesAnErrorWithThePageAndLine() {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		// The text element is closed by </box>, which makes the tags mismatch on the third line.
		FHXMLParser parser = new FHXMLParser("<page>\n<ui>\n<box><text>a</box>\n</ui>\n</page>");
		parser.setLogTag("res:main.uixml");
		assertNull(parser.parse(activity));
		String message = parser.getErrorMessage();
		assertTrue(message, message.startsWith("res:main.uixml"));
		// The message gives the line number in Chinese form.
		assertTrue(message, message.contains("第3行"));

		// Content that is only whitespace also fails, and its message still starts with the tag.
		FHXMLParser empty = new FHXMLParser("  ");
		empty.setLogTag("res:empty.uixml");
		assertNull(empty.parse(activity));
		assertTrue(empty.getErrorMessage().startsWith("res:empty.uixml"));
	}

	@Test
	public void textIsTrimmedButScriptIsKept() {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		FHDomObject root = new FHXMLParser("<page><script>\n  var a = 1 &lt; 2;\n</script>"
				+ "<ui><box id=\"b\"><text> hi <![CDATA[<there>]]> </text></box></ui></page>").parse(activity);
		// Script text keeps its newlines and indentation, and the &lt; entity is decoded to <.
		assertEquals("\n  var a = 1 < 2;\n", root.getFirstChild().getText());
		FHDomObject box = root.getElement("b");
		// Plain text and CDATA are joined and then trimmed at both ends.
		assertEquals("hi <there>", box.getFirstChild().getText());
		// Serialising with getInnerHTML(true) escapes the < and > that the CDATA brought in.
		assertEquals("<text>hi &lt;there&gt;</text>", box.getInnerHTML(true));
	}
}
