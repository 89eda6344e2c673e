/*
 * Builds and drives one page from markup text. createView parses the page content into a DOM and
 * picks out the script, ui and style children. It applies the stylesheet to the ui subtree, runs
 * the script, then creates native views and lays them out at layoutSize. The detached ui root,
 * uiDom, is the state most other methods delegate to, so lookup, layout and lifecycle calls rely
 * on createView having built it. layoutSize and listener are read inside createView, so they are
 * set before it runs. New elements go through the page's CSS parser, or through a template
 * module's parser when one is given.
 */
package com.welmerex.sprite.sdk.engine;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.welmerex.sprite.sdk.common.IFHPageListener;
import com.welmerex.sprite.sdk.common.IFHWebView;
import com.welmerex.sprite.sdk.component.singleton.FHWindowComponent;
import com.welmerex.sprite.sdk.component.template.FHTemplateModule;
import com.welmerex.sprite.sdk.css.FHCSSNode;
import com.welmerex.sprite.sdk.css.FHCssParser;
import com.welmerex.sprite.sdk.dom.FHDomObject;
import com.welmerex.sprite.sdk.dom.FHDomRule;
import com.welmerex.sprite.sdk.dom.FHXMLParser;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;
import com.welmerex.sprite.sdk.unity.FHCloseInfo;
import com.welmerex.sprite.sdk.unity.FHOpenInfo;
import com.welmerex.sprite.sdk.unity.FHSize;
import com.welmerex.sprite.sdk.utils.FHFileUtil;
import com.welmerex.sprite.sdk.utils.FHLog;
import com.welmerex.sprite.v8.ParamObject;

import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FHPageInstance {
	public String mAppID = "";
	public String mCurrentDirPath;
	public FHCssParser cssParser;

	public Activity activity;
	public FHOpenInfo openInfo;
	public FHDomObject uiDom;
	public FHJScriptInstance jsEngine;
	public boolean createViewFinish;
	public IFHWebView mBackMonitorWebview;
	public FHSize layoutSize;
	public IFHPageListener listener;
	public boolean onCreateFinish;
	public FHCloseInfo closeInfo;

	public String getAppID() {
		return mAppID;
	}

	/**
	 * Writes appid into the passed info as well as into this page, derives the working directory
	 * from info.url, and creates a new script engine bound to this page.
	 */
	public FHPageInstance(Activity activity, FHOpenInfo info, String appid) {
		this.activity = activity;
		this.openInfo = info;
		this.openInfo.mAppid = appid; //activity 开启，此处赋值
		this.mAppID = appid;
		this.mCurrentDirPath = FHFileUtil.getCurrentDir(info.url);
		this.jsEngine = new FHJScriptInstance(this, appid);
	}

	/**
	 * Wraps an existing script engine; activity and openInfo stay null here, and createView, close
	 * and createElement read them.
	 */
	public FHPageInstance(FHJScriptInstance js, String appid) {
		mAppID = appid;
		this.jsEngine = js;
		this.mCurrentDirPath = "";
	}

	/**
	 * Returns false when parsing fails (after a toast and a log entry) or when the ui child has no
	 * first child. If a tag repeats, only the last script, ui or style child counts, because each
	 * match overwrites the earlier value.
	 */
	public boolean createView() {
		// 1. parse xml
		FHXMLParser xmlParser = new FHXMLParser(openInfo.content);
		xmlParser.setLogTag(openInfo.url);
		FHDomObject rootDom = xmlParser.parse(activity);
		if (rootDom == null) {						
			Toast.makeText(activity, xmlParser.getErrorMessage(), Toast.LENGTH_LONG).show();
			FHLog.e("FHPageInstance", xmlParser.getErrorMessage());
			return false;
		}
		
		String cssStyle = "";
		String jsContent = "";
		uiDom = null;
		FHDomObject dom = rootDom.getFirstChild();
		while (dom != null) {
			String tag = dom.getTag();
			if ("script".equals(tag)) {
				jsContent = dom.getText();
				int index = openInfo.content.indexOf("<script");
				if(index>0){// 在脚本前补上与 script 标签之前相同数量的换行，使脚本行号与页面文件一致
					StringBuffer sb = new StringBuffer();
					String tempStr = openInfo.content.substring(0, index);
					Pattern p = Pattern.compile("\n");
					Matcher m = p.matcher(tempStr);
					while(m.find()){
						sb.append("\n");
					}
					jsContent=sb.toString()+jsContent;
				}
			} else if ("ui".equals(tag)) {
				// Only the first child of ui becomes the page root; cutParent detaches it from the
				// ui element.
				uiDom = dom.getFirstChild(); // ignore dom
				if (uiDom != null) {
					uiDom.cutParent();
				}
			} else if ("style".equals(tag)) {
				cssStyle = dom.getText();
			}
			dom = dom.getNext();
		}

		cssParser = new FHCssParser(cssStyle, mCurrentDirPath, mAppID, activity);
		cssParser.parseDom(uiDom, mAppID);

		if (uiDom == null) {
			return false;
		}
		
		// 2. execute javascript
		if(jsContent!=null && jsContent.length()>0){
			// The script runs after styles are applied but before any native view exists, while
			// createViewFinish is still false.
			jsEngine.executeScript(jsContent, openInfo.url);
		}
				
		// 3. create view
		uiDom.isRootDom = true;//相对于当前webview 为顶级节点
		uiDom.createView(this);
		createViewFinish = true;

		// 4. layout
		uiDom.updateLayoutNode();
		FHCSSNode rootNode = uiDom.getCssNode();
		// Needs layoutSize set beforehand; FHPageManager.openPage sets it just before calling
		// createView.
		rootNode.calculateLayout(layoutSize.width, layoutSize.height);
		if(listener!=null){
			// The listener gets the root native view after layout is computed but before frames
			// are applied and the view is redrawn.
			listener.onViewCreated(this, uiDom.view.sysView);
		}
		
		uiDom.updateFrame();
		uiDom.postInvalidate();
		return true;
	}

	/**
	 * Re-runs the layout pass at the current layoutSize and applies the frames, without the
	 * postInvalidate that createView issues; reSize does the same steps.
	 */
	public void refresh() {
		uiDom.updateLayoutNode();
		FHCSSNode rootNode = uiDom.getCssNode();
		rootNode.calculateLayout(layoutSize.width, layoutSize.height);
		uiDom.updateFrame();
	}

	public void reSize() {
		uiDom.updateLayoutNode();
		FHCSSNode rootNode = uiDom.getCssNode();
		rootNode.calculateLayout(layoutSize.width, layoutSize.height);
		uiDom.updateFrame();
	}

	/**
	 * Goes through the app's page manager, which fires destroy, finishes the activity and removes
	 * this page from its list.
	 */
	public void close() {
		FHApplicationInfoManager.getInstance().getApplicationInfoByAppId(activity, mAppID).getFHPageManager()
				.closePage(this);
	}

	public void onBackEvent() {
		close();
	}

	public FHDomObject getElement(String id) {
		return uiDom.getElement(id);
	}

	/**
	 * The root itself is tested against the rule separately and, when it matches, is appended
	 * after the results from the subtree.
	 */
	public ArrayList<FHDomObject> getElements(String rule) {
		ArrayList<FHDomObject> list = uiDom.getElements(rule);
		FHDomRule domRule = new FHDomRule(rule);
		if (domRule.isConform(uiDom)) {
			list.add(uiDom);
		}
		return list;
	}

	/**
	 * Builds a detached element and rebuilds its start tag text from the attributes. For example,
	 * tag "view" with {id: "a"} gives startTag "<view id=\"a\" >" and endTag "</view>". A class
	 * attribute resolves through the module, and an inline style is merged into the element's
	 * styles.
	 */
	public FHDomObject createElement(String tag,
			Map<String, String> attributes, FHTemplateModule moudle) {
		FHDomObject dom = new FHDomObject(tag, activity);
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("<" + tag + " ");
		dom.pageInstance = this;
		dom.putAttributes(attributes);
		if (attributes != null && attributes.size() > 0) {
			for (Map.Entry<String, String> attr : attributes.entrySet()) {
				String attrName = attr.getKey().trim();
				String attrValue = attr.getValue();
				stringBuffer.append(attrName + "=\"" + attrValue + "\" ");

				if ("class".equals(attrName)) {
					dom.setCssClass(attrValue, moudle);
				} else if ("style".equals(attrName)) {
					dom.getStyles().styles.putAll(cssParser.parseStyle(attrValue, mAppID));
				}
			}
		}
		stringBuffer.append(">");
		dom.startTag = stringBuffer.toString();
		dom.endTag = "</" + tag + ">";

		if (moudle != null) {
			moudle.cssParser.parseDom(dom, mAppID);
		} else {
			cssParser.parseDom(dom, mAppID);
		}

		return dom;
	}

	/**
	 * Unlike createView, a parse failure shows no toast; the error is only logged.
	 */
	public FHDomObject createElementByXml(String xml) {
		FHXMLParser xmlParser = new FHXMLParser(xml);
		xmlParser.setLogTag("createElementByXml");
		FHDomObject dom = xmlParser.parse(activity);
		if (dom == null) {
			FHLog.e("FHPageInstance", xmlParser.getErrorMessage());
		}
		cssParser.parseDom(dom, mAppID);
		return dom;
	}

	/**
	 * The event is dropped when the script engine has no window component.
	 */
	public void fire(String eventName, ParamObject... params) {
		FHWindowComponent windowComponent = jsEngine.getWindowComponent();
		if (windowComponent != null) {
			windowComponent.fireEvent(eventName, params);
		}
	}

	/**
	 * uiDom is null when createView found no ui root; the script engine is destroyed in either
	 * case.
	 */
	public void destroy() {
		if (uiDom != null) {
			uiDom.destroy();
		}
		jsEngine.destroy();
	}

	public void orientationChanged(String orientation, int width, int height) {
		uiDom.orientationChanged(orientation, width, height);
	}

	public void onCreate(Bundle savedInstanceState) {
		uiDom.onCreate(savedInstanceState);
	}

	public void onResume() {
		uiDom.onResume();
	}

	public void onPause() {
		uiDom.onPause();
	}

	public void onSaveInstanceState(Bundle savedInstanceState) {
		uiDom.onSaveInstanceState(savedInstanceState);
	}

}
