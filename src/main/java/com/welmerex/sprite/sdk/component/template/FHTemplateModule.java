/*
 * Reads a template component file's text into three parts: its script text, a style sheet, and the
 * ui subtree that serves as the template's layout. The style sheet is applied to that subtree as
 * soon as it is parsed. FHTemplateComponent calls loadScript each time an element of the tag gets
 * its script object. The weak `loaded` map makes sure the script text is executed at most once per
 * script context.
 */
package com.welmerex.sprite.sdk.component.template;

import android.content.Context;

import com.welmerex.sprite.sdk.css.FHCssParser;
import com.welmerex.sprite.sdk.dom.FHDomObject;
import com.welmerex.sprite.sdk.dom.FHXMLParser;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;
import com.welmerex.sprite.sdk.utils.FHLog;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A template component file (.component): like a page, a root element holding <script>, <style>
 * and <ui>. Its ui (first child of <ui>) is cloned for every element with its tag; its script
 * sets the global named getJSName() to an object whose functions (created, attrChanged,
 * styleChanged, textChanged ...) are called with the element's script object as this.
 */
public class FHTemplateModule {
	private static final String TAG = "FHTemplateModule";

	public String tag;
	public String fileFullPath;
	public String mCurrentDirPath;
	public FHCssParser cssParser;
	public FHDomObject uiDom;
	public String jsContent = "";

	/** script contexts that have run this template's script */
	private final Map<FHJScriptInstance, Boolean> loaded = Collections
			.synchronizedMap(new WeakHashMap<FHJScriptInstance, Boolean>());

	public FHTemplateModule(String tag, String text, String dirPath, String appId, Context context) {
		this.tag = tag;
		this.mCurrentDirPath = dirPath;
		// Stays empty when the file has no style child, so the parser always receives a string.
		String cssText = "";
		FHXMLParser parser = new FHXMLParser(text);
		parser.setLogTag(tag);
		FHDomObject root = parser.parse(context);
		// A parse failure is only logged, and the module still ends up with an empty box as its
		// ui.
		if (root == null) {
			FHLog.e(TAG, parser.getErrorMessage());
		} else {
			// If a child tag appears more than once, the last one wins, because each match
			// overwrites the earlier value.
			for (FHDomObject dom : root.getChildren()) {
				if ("script".equals(dom.getTag())) {
					jsContent = dom.getText();
				} else if ("style".equals(dom.getTag())) {
					cssText = dom.getText();
				} else if ("ui".equals(dom.getTag())) {
					uiDom = dom.getFirstChild();
				}
			}
		}
		if (uiDom != null) {
			// The ui node is detached from the parsed root so it stands alone as the template's
			// tree.
			uiDom.cutParent();
		} else {
			// Fallback when there is no ui child, or when the ui child is empty, so uiDom is never
			// null after construction.
			uiDom = new FHDomObject("box", context);
		}
		cssParser = new FHCssParser(cssText, dirPath, appId, context);
		cssParser.parseDom(uiDom, appId);
	}

	/**
	 * 模板脚本对象的全局名: 标签名 (非标识符字符换成 _)
	 */
	public String getJSName() {
		// Every character outside letters, digits, _ and $ becomes _, so "my-item.card" gives
		// "my_item_card".
		return tag.replaceAll("[^A-Za-z0-9_$]", "_");
	}

	/**
	 * 在脚本上下文中运行一次模板脚本
	 */
	public void loadScript(FHJScriptInstance scriptInstance) {
		// Blank script text returns without marking the context, so nothing is recorded for
		// templates with no script.
		if (scriptInstance == null || jsContent == null || jsContent.trim().length() == 0
				|| loaded.containsKey(scriptInstance)) {
			return;
		}
		// The context is marked before executing. A call that re-enters during execution, or
		// follows a failed execution, therefore does not run the script again.
		loaded.put(scriptInstance, Boolean.TRUE);
		scriptInstance.executeScript(jsContent, fileFullPath);
	}
}
