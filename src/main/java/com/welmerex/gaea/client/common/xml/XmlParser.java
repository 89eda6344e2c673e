/*
 * Parses XML text with the platform DOM parser and copies the document element into an XmlElement
 * tree, recursing through the element children. Names, attribute values and text are copied as DOM
 * reports them. Comments and processing instructions are dropped.
 */
package com.welmerex.gaea.client.common.xml;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Builds an XmlElement tree from XML text; text that is not well-formed XML throws
 * IllegalArgumentException.
 */
public class XmlParser {

	public static XmlElement parse(String xml) {
		if (xml == null)
			throw new IllegalArgumentException("no xml text");
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			Element root = factory.newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml))).getDocumentElement();
			return build(root, null);
		} catch (Exception e) {
			throw new IllegalArgumentException("not well-formed xml: " + e.getMessage(), e);
		}
	}

	private static XmlElement build(Element node, XmlElement parent) {
		// The constructor links the new element to its parent before its own children are built,
		// which keeps document order.
		XmlElement element = new XmlElement(parent);
		element.name = node.getTagName();
		for (int i = 0; i < node.getAttributes().getLength(); i++) {
			Node attr = node.getAttributes().item(i);
			element.attributes.put(attr.getNodeName(), attr.getNodeValue());
		}
		StringBuilder text = new StringBuilder();
		NodeList list = node.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node child = list.item(i);
			// Element children recurse. Text and CDATA pieces are joined in order, so
			// <a>x<b/>y</a> gives the text "xy".
			if (child.getNodeType() == Node.ELEMENT_NODE)
				build((Element) child, element);
			else if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE)
				text.append(child.getNodeValue());
		}
		// Trimming drops the indentation whitespace, so an element that holds only children ends
		// up with the text "".
		element.text = text.toString().trim();
		return element;
	}
}
