/*
 * Wraps one DOM Element for simple reads. Child lookups match by node name among direct element
 * children only and wrap each match again, so lookups chain downward.
 */
package com.welmerex.util;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * xml 元素的简单读取：子元素、文本和属性。
 */
public class DomElement {

	private final Element element;

	public DomElement(Element element) {
		this.element = element;
	}

	/** 第一个名为 name 的直接子元素，没有时为空 */
	public DomElement selectChildNode(String name) {
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			// Text and comment nodes fail the type check, and deeper descendants are never
			// searched.
			if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getNodeName())) {
				return new DomElement((Element) node);
			}
		}
		return null;
	}

	/** 所有名为 name 的直接子元素 */
	public ArrayList<DomElement> selectChildNodes(String name) {
		ArrayList<DomElement> result = new ArrayList<DomElement>();
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getNodeName())) {
				result.add(new DomElement((Element) node));
			}
		}
		return result;
	}

	public String getText() {
		// getTextContent joins the text of all descendants, not only this element's own text.
		String text = element.getTextContent();
		return text == null ? "" : text;
	}

	/** 属性值，没有该属性时为空 */
	public String getAttribute(String name) {
		// getAttribute alone returns an empty string for a missing attribute, so hasAttribute is
		// checked first to give null instead.
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}
}
