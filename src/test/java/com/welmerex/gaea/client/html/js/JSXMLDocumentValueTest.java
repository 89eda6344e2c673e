package com.welmerex.gaea.client.html.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.util.CommonUtils;
import com.welmerex.gaea.client.util.FileHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.NativeArray;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The XMLDocument script object as a page script uses it. */
@RunWith(RobolectricTestRunner.class)
public class JSXMLDocumentValueTest {
	private JSXMLDocumentValue doc;

	@Before
	public void setUp() {
		AppContext.context = RuntimeEnvironment.getApplication();
		HtmlPage page = new HtmlPage();
		page.appId = "demo";
		page.pageAppId = "demo";
		page.pageUrl = "res:pages/list.uixml";
		doc = new JSXMLDocumentValue(new JSWindowValue(page), new Object[0]);
	}

	@Test
	public void parsesTextAndFindsElementsByIdAndName() {
		assertTrue(doc.jsFunction_parseXmlText(new Object[] {
				"<list><item id=\"a\">one</item><group><item id=\"b\">two</item></group></list>" }));
		assertEquals("two", doc.jsFunction_getElementById(new Object[] { "b" }).jsGet_text());
		assertNull(doc.jsFunction_getElementById(new Object[] { "zz" }));
		NativeArray items = (NativeArray) doc.jsFunction_getElementsByName(new Object[] { "item" });
		assertEquals(2, items.getLength());
		assertEquals("one", ((JSXMLElementValue) items.get(0)).jsGet_text());
	}

	@Test
	public void buildsATreeAndWritesItAsXml() {
		JSXMLElementValue root = doc.jsFunction_createElement(new Object[] { "order" });
		JSXMLElementValue line = doc.jsFunction_createElement(new Object[] { "line" });
		line.jsFunction_setAttribute(new Object[] { "qty", "2" });
		line.jsSet_text("pen & ink");
		root.jsFunction_appendChild(new Object[] { line });
		doc.jsFunction_appendRootElement(new Object[] { root });
		assertEquals("<order><line qty=\"2\">pen &amp; ink</line></order>", doc.jsFunction_toXml());
	}

	@Test
	public void parsesAnAppFileBesideThePage() {
		String path = CommonUtils.getAppRoot("demo") + "pages/data.xml";
		FileHelper.writeFile(path, "<data><row id=\"r1\"/></data>");
		assertTrue(doc.jsFunction_parseXmlFile(new Object[] { "data.xml" }));
		assertEquals("row", doc.jsFunction_getElementById(new Object[] { "r1" }).jsGet_name());
		assertFalse(doc.jsFunction_parseXmlFile(new Object[] { "missing.xml" }));
	}

	@Test
	public void refusesAFileOutsideTheClientRoot() throws Exception {
		java.io.File outside = new java.io.File(AppConfig.getRootPath(), "../secret.xml");
		FileHelper.writeFile(outside.getPath(), "<secret/>");
		assertFalse(doc.jsFunction_parseXmlFile(new Object[] { outside.getCanonicalPath() }));
		assertNull(doc.jsFunction_toXml());
	}

	@Test
	public void rejectsTextThatIsNotXml() {
		assertFalse(doc.jsFunction_parseXmlText(new Object[] { "<open>" }));
	}
}
