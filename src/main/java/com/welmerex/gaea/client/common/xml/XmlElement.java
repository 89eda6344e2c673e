/*
 * Models a mutable XML tree node, built by XmlParser or by hand. The constructor links a node to
 * its parent at once, and appendChild moves a node between parents. toXml writes the subtree
 * recursively, with attributes in insertion order and entities escaped.
 */
package com.welmerex.gaea.client.common.xml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One element of an XML tree: name, attributes in their order, text and child elements.
 */
public class XmlElement {
	public String name;
	public XmlElement parent;
	/**
	 * This raw list holds only XmlElement objects; getChild and write cast each entry.
	 */
	public ArrayList children = new ArrayList();
	public LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();
	/**
	 * This is never null, because setText maps null to "". write relies on that when it tests the
	 * length.
	 */
	public String text = "";

	/**
	 * The new element becomes the parent's last child, so the order of building gives the document
	 * order.
	 */
	public XmlElement(XmlElement parent) {
		this.parent = parent;
		if (parent != null)
			parent.children.add(this);
	}

	public String getName() {
		return name;
	}

	/** An absent attribute reads as "". */
	public String getAttribute(String key) {
		String value = attributes.get(key);
		return value == null ? "" : value;
	}

	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
	}

	/** First child with that name, or null. */
	public XmlElement getChild(String childName) {
		for (int i = 0; i < children.size(); i++) {
			XmlElement child = (XmlElement) children.get(i);
			if (child.name != null && child.name.equals(childName))
				return child;
		}
		return null;
	}

	public void appendChild(XmlElement child) {
		// Detaching first keeps an element in only one parent's list. Appending a child that is
		// already under this element moves it to the end.
		if (child.parent != null)
			child.parent.children.remove(child);
		child.parent = this;
		children.add(child);
	}

	public String toXml() {
		StringBuilder sb = new StringBuilder();
		write(sb);
		return sb.toString();
	}

	private void write(StringBuilder sb) {
		sb.append('<').append(name);
		for (Map.Entry<String, String> e : attributes.entrySet())
			sb.append(' ').append(e.getKey()).append("=\"").append(escape(e.getValue())).append('"');
		// An element with no children and empty text is written self-closing, for example <a
		// x="1"/>.
		if (children.isEmpty() && text.length() == 0) {
			sb.append("/>");
			return;
		}
		// Text is written before all children. For example, <p>a<b/>c</p> as parsed comes out as
		// <p>ac<b/></p>.
		sb.append('>').append(escape(text));
		for (int i = 0; i < children.size(); i++)
			((XmlElement) children.get(i)).write(sb);
		sb.append("</").append(name).append('>');
	}

	static String escape(String s) {
		if (s == null)
			return "";
		// & is replaced first so that the ampersands added by the later entities are not escaped
		// again. Apostrophes are left as they are.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
