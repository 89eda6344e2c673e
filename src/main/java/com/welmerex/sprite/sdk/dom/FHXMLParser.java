/*
 * Turns page XML text into an FHDomObject tree with the platform pull parser, keeping each
 * element's attributes, a rebuilt start tag, its end tag and its direct text. Each element is
 * attached to the innermost open element. A stack of text buffers runs in step with that nesting,
 * so text lands on the element it sits directly inside. Any failure gives a null result plus a
 * message that getErrorMessage returns until the next parse.
 */
package com.welmerex.sprite.sdk.dom;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

/**
 * Parses page XML into a tree of FHDomObject. On an error parse() gives null and
 * getErrorMessage() tells where (log tag = the page, line, column) and what.
 */
public class FHXMLParser {
	private final String xml;
	private String logTag = "";
	private String errorMessage;

	public FHXMLParser(String xml) {
		this.xml = xml;
	}

	public void setLogTag(String logTag) {
		this.logTag = logTag == null ? "" : logTag;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public FHDomObject parse(Context context) {
		// Cleared first so that a message from an earlier call never survives a later successful
		// parse.
		errorMessage = null;
		if (xml == null || xml.trim().length() == 0) {
			errorMessage = logTag + ": 页面内容为空";
			return null;
		}
		// A leading byte order mark is dropped before parsing.
		String content = xml.startsWith("\uFEFF") ? xml.substring(1) : xml;
		XmlPullParser parser = Xml.newPullParser();
		FHDomObject root = null;
		FHDomObject current = null;
		java.util.ArrayDeque<StringBuilder> texts = new java.util.ArrayDeque<StringBuilder>();
		try {
			// With namespace processing off, a prefixed name such as "a:b" stays the tag or
			// attribute name exactly as written.
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(new StringReader(content));
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG: {
					FHDomObject dom = new FHDomObject(parser.getName(), context);
					StringBuilder startTag = new StringBuilder("<").append(parser.getName());
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						String name = parser.getAttributeName(i);
						String value = parser.getAttributeValue(i);
						dom.getAttributes().put(name, value);
						// Values are re-escaped so the rebuilt tag stays well formed: &, " and <
						// become entities.
						startTag.append(' ').append(name).append("=\"").append(escape(value)).append('"');
					}
					dom.startTag = startTag.append('>').toString();
					dom.endTag = "</" + parser.getName() + ">";
					if (current == null) {
						root = dom;
					} else {
						current.addChildNode(dom);
					}
					current = dom;
					// There is one buffer per open element. Text before the root, when no element
					// is open, is ignored.
					texts.push(new StringBuilder());
					break;
				}
				case XmlPullParser.TEXT:
					if (current != null) {
						texts.peek().append(parser.getText());
					}
					break;
				case XmlPullParser.END_TAG: {
					// The popped buffer holds only this element's own text, including pieces
					// before and after its children; child text went into the children's buffers.
					String text = texts.pop().toString();
					// script and style keep their text untouched; the text of all other elements
					// is trimmed.
					current.setTextValue(current.getTag().equals("script") || current.getTag().equals("style")
							? text : text.trim());
					current = current.getParent();
					break;
				}
				default:
					break;
				}
				event = parser.next();
			}
		} catch (XmlPullParserException e) {
			errorMessage = logTag + ": XML 解析错误 (第" + parser.getLineNumber() + "行, 第" + parser.getColumnNumber()
					+ "列): " + e.getMessage();
			return null;
		} catch (IOException e) {
			errorMessage = logTag + ": " + e.getMessage();
			return null;
		}
		if (root == null) {
			errorMessage = logTag + ": 没有根节点";
		}
		return root;
	}

	private static String escape(String value) {
		return value == null ? "" : value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}
}
