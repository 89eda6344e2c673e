/*
 * Parses an xml file with the default DOM builder and wraps its root element as a DomElement.
 */
package com.welmerex.util;

import android.content.Context;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * 读 xml 文件。
 */
public class DomParser {

	/** 文件的根元素，文件不存在或不是合法 xml 时为空 */
	public static DomElement parseXmlFile(String path, Context context) {
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
			return new DomElement(doc.getDocumentElement());
		} catch (Exception e) {
			// Any parse or read failure is printed and turned into null, like a missing file.
			e.printStackTrace();
			return null;
		}
	}
}
