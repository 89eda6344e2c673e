/*
 * Wraps an XmlElement so scripts can read its name and text, get and set attributes, append
 * children and list child elements. children builds new wrappers on every read, so two reads give
 * distinct script objects over the same elements.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.common.xml.XmlElement;

import java.util.ArrayList;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;

/**
 * Script object of one element of an XMLDocument: name, attributes, text and children.
 */
public class JSXMLElementValue extends ScriptableObject {
	private final XmlElement element;

	public JSXMLElementValue(XmlElement element) {
		this.element = element;
	}

	@Override
	public String getClassName() {
		return "XMLElement";
	}

	public XmlElement getDomElement() {
		return element;
	}

	public String jsGet_name() {
		// A null element gives null for name and text. The setter and the functions use the
		// element without such a check.
		return element == null ? null : element.getName();
	}

	public String jsGet_text() {
		return element == null ? null : element.getText();
	}

	public void jsSet_text(String text) {
		element.setText(text);
	}

	public String jsFunction_getAttribute(Object[] args) {
		return element.getAttribute(JSUtil.getParamString(args, 0));
	}

	public void jsFunction_setAttribute(Object[] args) {
		element.setAttribute(JSUtil.getParamString(args, 0), JSUtil.getParamString(args, 1));
	}

	public void jsFunction_appendChild(Object[] args) {
		// args[0] must be a JSXMLElementValue, or a ClassCastException is thrown. The wrapped
		// element itself is appended, not a copy.
		element.appendChild(((JSXMLElementValue) args[0]).getDomElement());
	}

	public Object jsGet_children() {
		ArrayList list = new ArrayList();
		for (int i = 0; i < element.children.size(); i++)
			list.add(new JSXMLElementValue((XmlElement) element.children.get(i)));
		return new NativeArray(list);
	}
}
