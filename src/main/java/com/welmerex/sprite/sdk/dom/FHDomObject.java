/*
 * Holds the element tree in two phases. The parser builds nodes with addChildNode and setTextValue
 * and touches no views; createView then binds the page and builds the views from the top down.
 * From then on each mutator (setText, setAttribute, setStyleValues, setCssClass, insertAt,
 * removeChild) informs the view and calls setNeedLayout, which lays out the whole page once, with
 * layingOut guarding against reentry. Template elements hand layout, lookup and destruction to
 * their cloned root, and events bubble along getRelParent.
 */
package com.welmerex.sprite.sdk.dom;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;

import com.welmerex.sprite.sdk.component.FHComponentManager;
import com.welmerex.sprite.sdk.component.template.FHTemplate;
import com.welmerex.sprite.sdk.component.template.FHTemplateModule;
import com.welmerex.sprite.sdk.component.ui.FHUIComponent;
import com.welmerex.sprite.sdk.component.ui.FHUIView;
import com.welmerex.sprite.sdk.component.ui.box.FHUIBox;
import com.welmerex.sprite.sdk.component.ui.list.FHDomAttrs;
import com.welmerex.sprite.sdk.css.FHCSSNode;
import com.welmerex.sprite.sdk.css.FHCssParser;
import com.welmerex.sprite.sdk.css.FHCssTable;
import com.welmerex.sprite.sdk.engine.FHPageInstance;
import com.welmerex.sprite.sdk.javascript.JavaScriptObject;
import com.welmerex.sprite.sdk.unity.Size;
import com.welmerex.sprite.sdk.utils.FHCssUtil;
import com.welmerex.sprite.sdk.utils.FHLog;
import com.welmerex.sprite.v8.ParamObject;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One element of a page: tag, attributes, text, styles (FHCssTable), children, its layout node
 * (FHCSSNode) and, once createView has run, its view (FHUIView). Changes made after the page's
 * views exist (styles, text, attributes, children) go to the view and lay the page out again.
 */
public class FHDomObject {
	private static final String TAG = "FHDomObject";

	/** pages being laid out now (a change made while laying out does not start another pass) */
	private static final Set<FHPageInstance> layingOut = new HashSet<FHPageInstance>();

	/**
	 * setFrame 设置的 dp 尺寸; Float.MAX_VALUE 表示未设置
	 */
	public static class FrameSize {
		public float width = Float.MAX_VALUE;
		public float height = Float.MAX_VALUE;
		public boolean isDoingAnimator = false;
	}

	/**
	 * Null until createView succeeds; while it is set, mutators notify the view and trigger a new
	 * layout.
	 */
	public FHUIView view;
	/**
	 * Set by setPageInstance for the whole subtree; it supplies the style parser, the script
	 * engine and the layout size.
	 */
	public FHPageInstance pageInstance;
	public FHUIComponent component;
	public FHDomObject parent;
	/** 模板元素: 模板 ui 的克隆根节点 */
	public FHDomObject templateRoot;
	/** 模板克隆根节点: 所属的模板元素 */
	public FHDomObject templateDom;
	public FHDomObject sliderRoot;
	public boolean isRootDom;
	public boolean needDirty;
	/**
	 * Built from the tag alone, so getInnerHTML output carries no attributes unless these fields
	 * are replaced.
	 */
	public String startTag;
	public String endTag;
	public FrameSize frameSize = new FrameSize();

	private final String tag;
	private Context context;
	/**
	 * Never null, because setTextValue and putAttrs map null to the empty string.
	 */
	private String text = "";
	private final HashMap<String, String> attributes = new HashMap<String, String>();
	/**
	 * getChildren hands out copies, so callers can remove children while they iterate.
	 */
	private final ArrayList<FHDomObject> children = new ArrayList<FHDomObject>();
	/**
	 * Names of events registered by script; fireByTarget checks it to decide where an event is
	 * handled.
	 */
	private final Set<String> events = new HashSet<String>();
	private final FHCssTable styles;
	/**
	 * Created lazily by getCssNode; a template element never uses its own.
	 */
	private FHCSSNode cssNode;
	private boolean needLayout;

	public FHDomObject(String tag, Context context) {
		this.tag = tag;
		this.context = context;
		// The style table starts with the constructing context; setPageInstance later switches
		// both to the activity.
		this.styles = new FHCssTable(context);
		this.startTag = "<" + tag + ">";
		this.endTag = "</" + tag + ">";
	}

	// ------------------------------------------------------------ data

	public String getTag() {
		return tag;
	}

	public String getId() {
		return attributes.get("id");
	}

	public String getText() {
		return text;
	}

	/** parser: text without telling the view */
	void setTextValue(String text) {
		this.text = text == null ? "" : text;
	}

	String getTextValue() {
		return text;
	}

	public void setText(String text) {
		setTextValue(text);
		// Only a node with a view notifies it and lays out again; before createView, the text is
		// read when the view is made.
		if (view != null) {
			view.textChanged(false);
			setNeedLayout();
		}
	}

	public HashMap<String, String> getAttributes() {
		return attributes;
	}

	public String getAttribute(String name) {
		return attributes.get(name);
	}

	public void putAttributes(Map<String, String> attrs) {
		if (attrs != null) {
			attributes.putAll(attrs);
		}
	}

	public void setAttribute(String name, String value) {
		if (name == null) {
			return;
		}
		// class goes through setCssClass so that the class layer is recomputed along with the
		// attribute.
		if ("class".equals(name)) {
			setCssClass(value, null);
			return;
		}
		attributes.put(name, value);
		// A style attribute is merged into the inline layer, and inline keys it does not mention
		// stay. Without a parser (no page and no template) the attribute is stored but the styles
		// do not change.
		if ("style".equals(name) && value != null) {
			FHCssParser parser = getCssParser(null);
			if (parser != null) {
				setStyleValues(parser.parseStyle(value, appId()));
			}
		}
		// The view hears about the attribute after any style changes it caused have been sent.
		if (view != null) {
			view.attributeChanged(name, value, false);
			setNeedLayout();
		}
	}

	public boolean getBoolAttribute(String name, boolean defaultValue) {
		String value = attributes.get(name);
		// The match is case-insensitive; anything else, null included, gives the default.
		if ("true".equalsIgnoreCase(value)) {
			return true;
		} else if ("false".equalsIgnoreCase(value)) {
			return false;
		}
		return defaultValue;
	}

	public int getIntAttribute(String name, int defaultValue) {
		String value = attributes.get(name);
		try {
			// Parsed as a float and then truncated: "3.9" gives 3, and "abc" gives the default.
			return value == null ? defaultValue : (int) Float.parseFloat(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public float getFloatAttribute(String name, float defaultValue) {
		String value = attributes.get(name);
		try {
			return value == null ? defaultValue : Float.parseFloat(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * 长度属性 (dp, 或 px 结尾) 的 px 值
	 */
	public int getLengthAttribute(String name, int defaultValue) {
		// The float length is truncated to whole pixels.
		return (int) FHCssUtil.parseLength(attributes.get(name), defaultValue, context);
	}

	// ------------------------------------------------------------ styles

	public FHCssTable getStyles() {
		return styles;
	}

	public HashMap<String, String> getAllStyle() {
		return styles.getAllStyle();
	}

	public String getStyle(String name) {
		return styles.getCssValue(name);
	}

	public void setStyle(String name, String value) {
		if (name == null) {
			return;
		}
		HashMap<String, String> values = new HashMap<String, String>();
		// A null value removes the inline entry, which lets the id, class or tag layers show
		// through.
		values.put(name, value);
		setStyleValues(values);
	}

	/**
	 * 设置多个内联样式 (null 值为删除); 视图按变化的样式更新
	 */
	public void setStyleValues(HashMap<String, String> values) {
		if (values == null || values.isEmpty()) {
			return;
		}
		// Snapshot of the merged styles before the change, for stylesChanged to diff against.
		HashMap<String, String> before = getAllStyle();
		for (Map.Entry<String, String> entry : values.entrySet()) {
			if (entry.getValue() == null) {
				styles.styles.remove(entry.getKey());
			} else {
				styles.styles.put(entry.getKey(), entry.getValue());
				// Called for each key so that shorthands set through script are expanded like
				// those from the parser.
				FHCssUtil.processSpecialCss(styles.styles, entry.getKey());
			}
		}
		stylesChanged(before);
	}

	public void clearStyle(String name) {
		if (name == null) {
			return;
		}
		HashMap<String, String> before = getAllStyle();
		// Only the inline layer is touched, so a value from id, class or tag rules stays in
		// effect.
		styles.styles.remove(name);
		stylesChanged(before);
	}

	public String getCssClass() {
		return attributes.get("class");
	}

	/**
	 * 换 class: class 层样式按 module (为 null 时按节点所在模板或页面) 的样式表重算
	 */
	public void setCssClass(String cssClass, FHTemplateModule module) {
		HashMap<String, String> before = getAllStyle();
		if (cssClass == null) {
			attributes.remove("class");
		} else {
			attributes.put("class", cssClass);
		}
		// Without a parser the class attribute changes, but the class layer keeps its old styles.
		FHCssParser parser = getCssParser(module);
		if (parser != null) {
			parser.applyClassStyles(this);
		}
		stylesChanged(before);
	}

	private void stylesChanged(HashMap<String, String> before) {
		// Before createView there is nothing to tell, because the view reads all styles when it is
		// made.
		if (view == null) {
			return;
		}
		HashMap<String, String> after = getAllStyle();
		// The union of keys catches removals: before {color: red} and after {color: blue, width:
		// 10} give cssChanged(color, blue) and cssChanged(width, 10), and a key missing from after
		// is sent with null.
		Set<String> keys = new HashSet<String>(before.keySet());
		keys.addAll(after.keySet());
		boolean changed = false;
		for (String key : keys) {
			String oldValue = before.get(key);
			String newValue = after.get(key);
			if (oldValue == null ? newValue != null : !oldValue.equals(newValue)) {
				changed = true;
				view.cssChanged(key, newValue, false);
			}
		}
		// A new layout runs only when some merged value really changed.
		if (changed) {
			setNeedLayout();
		}
	}

	private FHCssParser getCssParser(FHTemplateModule module) {
		// The order is the given module, then the template the clone tree belongs to, then the
		// page.
		if (module == null && isInTemplate()) {
			module = FHComponentManager.getInstance().getTemplateInfo(getTemplateTag());
		}
		if (module != null) {
			return module.cssParser;
		}
		return pageInstance == null ? null : pageInstance.cssParser;
	}

	private String appId() {
		return pageInstance == null ? null : pageInstance.getAppID();
	}

	// ------------------------------------------------------------ tree

	public FHDomObject getParent() {
		return parent;
	}

	/**
	 * 布局上的父节点: 模板克隆根节点的父节点是模板元素的父节点
	 */
	public FHDomObject getRelParent() {
		// A template clone root has no parent, so its parent for layout and events is the template
		// element's parent, recursively for nested templates.
		if (parent == null && templateDom != null) {
			return templateDom.getRelParent();
		}
		return parent;
	}

	public List<FHDomObject> getChildren() {
		return new ArrayList<FHDomObject>(children);
	}

	public FHDomObject getFirstChild() {
		return children.isEmpty() ? null : children.get(0);
	}

	public FHDomObject getLastChild() {
		return children.isEmpty() ? null : children.get(children.size() - 1);
	}

	public FHDomObject getNext() {
		if (parent == null) {
			return null;
		}
		int index = parent.children.indexOf(this);
		// Null for the last child, or when this node is no longer in its parent's list.
		return index < 0 || index + 1 >= parent.children.size() ? null : parent.children.get(index + 1);
	}

	public FHDomObject getPrevious() {
		if (parent == null) {
			return null;
		}
		int index = parent.children.indexOf(this);
		return index <= 0 ? null : parent.children.get(index - 1);
	}

	/** parser: child without views */
	void addChildNode(FHDomObject child) {
		// Does not detach the child from an old parent or pass on the page; it is meant only for
		// trees the parser builds.
		child.parent = this;
		children.add(child);
	}

	public void appendChild(FHDomObject child) {
		insertAt(child, children.size());
	}

	public void insertBefore(FHDomObject child, FHDomObject ref) {
		// A null ref, or one that is not a child, appends at the end.
		int index = ref == null ? -1 : children.indexOf(ref);
		insertAt(child, index < 0 ? children.size() : index);
	}

	public void insertAfter(FHDomObject child, FHDomObject ref) {
		int index = ref == null ? -1 : children.indexOf(ref);
		insertAt(child, index < 0 ? children.size() : index + 1);
	}

	private void insertAt(FHDomObject child, int index) {
		// Null and self are ignored; inserting an ancestor is not checked.
		if (child == null || child == this) {
			return;
		}
		if (child.parent != null) {
			// When the child moves within this same list and sits before the target, removing it
			// shifts the target left: moving from index 1 to index 3 inserts at 2.
			int pos = children.indexOf(child);
			if (pos >= 0 && pos < index) {
				index--;
			}
			// Removal goes through removeChild so that the old parent's view and layout node let
			// go of the child.
			child.parent.removeChild(child);
		}
		child.parent = this;
		// min turns an index past the end into an append.
		children.add(Math.min(index, children.size()), child);
		if (view != null) {
			// A child without a view gets one, and createView adds it to this view; a child that
			// already has a view is reattached.
			if (child.view == null) {
				child.createView(pageInstance);
			} else {
				view.addSubView(child);
			}
			setNeedLayout();
		} else if (pageInstance != null) {
			// This node has no view yet, so the subtree only learns its page; its views come with
			// this node's createView.
			child.setPageInstance(pageInstance);
		}
	}

	public void removeChild(FHDomObject child) {
		// Nodes that are not children of this node are ignored.
		if (child == null || !children.contains(child)) {
			return;
		}
		if (view != null) {
			// With a view, the view removes the child; without one, only the layout node is
			// detached. The child's own view is not destroyed here.
			view.removeChild(child);
		} else if (child.cssNode != null) {
			child.getCssNode().remove();
		}
		children.remove(child);
		child.parent = null;
		if (view != null) {
			setNeedLayout();
		}
	}

	public void remove() {
		if (parent != null) {
			parent.removeChild(this);
		}
	}

	public void clear() {
		// Iterates a copy because removeChild edits children.
		for (FHDomObject child : getChildren()) {
			removeChild(child);
		}
	}

	/**
	 * 从父节点的子节点列表中摘下 (不动视图)
	 */
	public void cutParent() {
		// Unlike removeChild, this leaves the view where it is and runs no new layout.
		if (parent != null) {
			parent.children.remove(this);
			parent = null;
		}
		if (cssNode != null) {
			cssNode.remove();
		}
	}

	private void setPageInstance(FHPageInstance page) {
		pageInstance = page;
		// From here on, dp lengths are converted with the activity.
		if (page != null && page.activity != null) {
			context = page.activity;
			styles.setContext(page.activity);
		}
		for (FHDomObject child : children) {
			child.setPageInstance(page);
		}
	}

	/**
	 * 复制节点 (不含视图与脚本对象); deep 时连同子孙
	 */
	public FHDomObject clone(boolean deep) {
		// The copy shares pageInstance but has no parent, view, component, layout node or template
		// root. Styles are copied layer by layer, so later edits to the copy do not reach the
		// original.
		FHDomObject copy = new FHDomObject(tag, context);
		copy.pageInstance = pageInstance;
		copy.text = text;
		copy.attributes.putAll(attributes);
		copy.events.addAll(events);
		copy.styles.styles.putAll(styles.styles);
		copy.styles.idStyles.putAll(styles.idStyles);
		copy.styles.classStyles.putAll(styles.classStyles);
		copy.styles.tagStyles.putAll(styles.tagStyles);
		copy.startTag = startTag;
		copy.endTag = endTag;
		if (deep) {
			for (FHDomObject child : children) {
				// addChildNode links the cloned children without views.
				copy.addChildNode(child.clone(true));
			}
		}
		return copy;
	}

	/**
	 * 本节点或子孙 (模板元素含模板内容) 中 id 相同的第一个节点 (文档顺序)
	 */
	public FHDomObject getElement(String id) {
		if (id == null) {
			return null;
		}
		// Pre-order and depth first: this node, then each child's subtree, then the template
		// content.
		if (id.equals(getId())) {
			return this;
		}
		for (FHDomObject child : children) {
			FHDomObject found = child.getElement(id);
			if (found != null) {
				return found;
			}
		}
		// a template element's content is its template clone
		return templateRoot == null ? null : templateRoot.getElement(id);
	}

	/**
	 * 子孙中符合规则 (如 text, .cls, #id) 的节点, 文档顺序
	 */
	public ArrayList<FHDomObject> getElements(String rule) {
		ArrayList<FHDomObject> list = new ArrayList<FHDomObject>();
		// The node itself is never included; the rule is parsed once for the whole walk.
		collect(new FHDomRule(rule), list);
		return list;
	}

	private void collect(FHDomRule rule, ArrayList<FHDomObject> list) {
		for (FHDomObject child : children) {
			if (rule.isConform(child)) {
				list.add(child);
			}
			child.collect(rule, list);
		}
	}

	/**
	 * inner 为 true 时只给子节点与文本, 否则连同本节点的起止标签
	 */
	public String getInnerHTML(boolean inner) {
		StringBuilder sb = new StringBuilder();
		if (!inner) {
			sb.append(startTag);
		}
		// Text always comes first and children after: text "a<b" with child <text>x</text> gives
		// "a&lt;b<text>x</text>".
		sb.append(escape(text));
		for (FHDomObject child : children) {
			sb.append(child.getInnerHTML(false));
		}
		if (!inner) {
			sb.append(endTag);
		}
		return sb.toString();
	}

	private static String escape(String value) {
		// & is replaced first so that the & of the later entities is not escaped again.
		return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * 是否在模板克隆树中
	 */
	public boolean isInTemplate() {
		return getTemplateRootOwner() != null;
	}

	/**
	 * 所在模板元素的标签
	 */
	public String getTemplateTag() {
		FHDomObject owner = getTemplateRootOwner();
		return owner == null ? null : owner.getTag();
	}

	private FHDomObject getTemplateRootOwner() {
		FHDomObject dom = this;
		// Only the top of the parent chain is checked: a node is in a template when its root is a
		// template clone.
		while (dom.parent != null) {
			dom = dom.parent;
		}
		return dom.templateDom;
	}

	/**
	 * 列表单元格: 本节点及子孙的属性、文本、样式与布局尺寸的快照
	 */
	public FHDomAttrs cloneAttrs() {
		FHDomAttrs attrs = new FHDomAttrs(tag, context);
		attrs.attributes.putAll(attributes);
		attrs.text = text;
		attrs.styles.styles.putAll(styles.styles);
		attrs.styles.idStyles.putAll(styles.idStyles);
		attrs.styles.classStyles.putAll(styles.classStyles);
		attrs.styles.tagStyles.putAll(styles.tagStyles);
		// Size and position come from the last layout of the layout node; the rect keeps only left
		// and top, with right and bottom set to 0.
		FHCSSNode node = getCssNode();
		attrs.size = new Size((int) node.getLayoutWidth(), (int) node.getLayoutHeight());
		attrs.rect = new Rect((int) node.getLayoutX(), (int) node.getLayoutY(), 0, 0);
		for (FHDomObject child : children) {
			// Children are snapshotted recursively and in order, so copyAttrs can pair them back
			// by position.
			attrs.appendChild(child.cloneAttrs());
		}
		return attrs;
	}

	/**
	 * 把 cloneAttrs 的快照放回本节点及子孙 (按子节点顺序对应), 再单独布局
	 */
	public void copyAttrs(FHDomAttrs attrs) {
		if (attrs == null) {
			return;
		}
		putAttrs(attrs);
		refreshSelf();
	}

	private void putAttrs(FHDomAttrs attrs) {
		// Each layer is replaced rather than merged, so keys absent from the snapshot disappear.
		attributes.clear();
		attributes.putAll(attrs.attributes);
		text = attrs.text == null ? "" : attrs.text;
		styles.styles.clear();
		styles.styles.putAll(attrs.styles.styles);
		styles.idStyles.clear();
		styles.idStyles.putAll(attrs.styles.idStyles);
		styles.classStyles.clear();
		styles.classStyles.putAll(attrs.styles.classStyles);
		styles.tagStyles.clear();
		styles.tagStyles.putAll(attrs.styles.tagStyles);
		if (view != null) {
			// The view updates from the new values before the children are filled.
			view.update();
		}
		FHDomAttrs childAttrs = attrs.firstChild;
		for (FHDomObject child : children) {
			// Pairs children and snapshots by order; extra children or extra snapshots are left
			// alone.
			if (childAttrs == null) {
				break;
			}
			child.putAttrs(childAttrs);
			childAttrs = childAttrs.next;
		}
	}

	// ------------------------------------------------------------ layout

	/**
	 * 布局节点; 模板元素用模板克隆根节点的布局节点
	 */
	public FHCSSNode getCssNode() {
		if (templateRoot != null) {
			// A template element shares its clone root's layout node, so the two lay out as one.
			return templateRoot.getCssNode();
		}
		if (cssNode == null) {
			cssNode = new FHCSSNode();
		}
		return cssNode;
	}

	/**
	 * 把本节点及子孙的样式写入布局节点
	 */
	public void updateLayoutNode() {
		if (templateRoot != null) {
			templateRoot.updateLayoutNode();
			return;
		}
		// Every node below gets its styles written, and needLayout is cleared along the way.
		getCssNode().setStyles(styles);
		needLayout = false;
		for (FHDomObject child : children) {
			child.updateLayoutNode();
		}
	}

	/**
	 * 标记需要重新布局; 页面视图已建好时整页重新布局并更新各视图位置
	 */
	public void setNeedLayout() {
		needLayout = true;
		FHPageInstance page = pageInstance;
		// Until the page's views, root and layout size exist, only the flag is set.
		if (page == null || !page.createViewFinish || page.uiDom == null || page.layoutSize == null
				|| layingOut.contains(page)) {
			return;
		}
		// A change made while the page lays out would start the layout again from inside itself;
		// the set makes such a call return early.
		layingOut.add(page);
		try {
			page.refresh();
		} finally {
			// This runs in finally so the page is removed even if refresh throws; otherwise the
			// page would never lay out again.
			layingOut.remove(page);
		}
	}

	public void resetDisplay() {
		setNeedLayout();
	}

	public void updateFrame() {
		if (view != null) {
			// Frames of this view first, then those of its subviews.
			view.updateFrame();
			view.updateChildFrame();
		}
	}

	public void updateView() {
		if (view != null) {
			view.update();
			view.updateChildView();
		}
	}

	public void postInvalidate() {
		if (view != null) {
			view.postInvalidate();
		}
		for (FHDomObject child : children) {
			child.postInvalidate();
		}
	}

	/**
	 * 单独布局本节点 (列表单元格等不在页面布局树中的节点), 可用宽度为页面宽度
	 */
	public void refreshSelf() {
		updateLayoutNode();
		// The width is the page's layout width, or 0 when it is unknown; a NaN height lets the
		// content decide the height.
		float width = pageInstance != null && pageInstance.layoutSize != null ? pageInstance.layoutSize.width : 0;
		getCssNode().calculateLayout(width, Float.NaN);
		updateFrame();
	}

	public void refresh() {
		// Updates the views first, then lays out and moves the frames.
		updateView();
		refreshSelf();
	}

	/**
	 * 屏幕方向变了: 注册了 orientation 的元素收到 {orientation, width, height (dp)}; 布局由页面随后重算
	 */
	public void orientationChanged(String orientation, int width, int height) {
		// Sent only when the element has a script object and has registered orientation; the
		// children are visited from a copy of the list.
		if (component != null && isOnEvent("orientation")) {
			JSONObject json = new JSONObject();
			try {
				json.put("orientation", orientation);
				json.put("width", width);
				json.put("height", height);
			} catch (JSONException e) {
				// not reached: keys and values are plain
			}
			component.fireEvent("orientation", new ParamObject(json));
		}
		for (FHDomObject child : getChildren()) {
			child.orientationChanged(orientation, width, height);
		}
		// Template content hears of the change after the element's own children.
		if (templateRoot != null) {
			templateRoot.orientationChanged(orientation, width, height);
		}
	}

	// ------------------------------------------------------------ views

	/**
	 * 建本节点及子孙的视图; 本节点是父节点的子节点且父节点已有视图时加入父视图
	 */
	public void createView(FHPageInstance page) {
		// The page is bound first so that the view is built with the activity context.
		setPageInstance(page);
		// An existing view is reused, so a second call does not make another one.
		if (view == null) {
			view = newView();
		}
		if (view == null) {
			FHLog.e(TAG, "no view for tag <" + tag + ">");
			// With no view class, the children get no views either.
			return;
		}
		// Fill the view from the node, mark it inited, build the child views, attach to the parent
		// view, then init.
		view.update();
		view.isInited = true;
		view.createChildView();
		// Only a child still in its parent's list is attached; template clone roots have no parent
		// and are not added this way.
		if (parent != null && parent.view != null && parent.children.contains(this)) {
			parent.view.addSubView(this);
		}
		view.init();
	}

	private FHUIView newView() {
		FHTemplateModule module = FHComponentManager.getInstance().getTemplateInfo(tag);
		// A template tag takes precedence over a registered view class.
		if (module != null) {
			return new FHTemplate(module, this);
		}
		Class<?> clazz = FHComponentManager.getInstance().getViewClass(tag);
		if (clazz == null) {
			return null;
		}
		try {
			// View classes need a public constructor that takes an FHDomObject; a failure is
			// logged with its underlying cause and gives null.
			Constructor<?> ctor = clazz.getConstructor(FHDomObject.class);
			return (FHUIView) ctor.newInstance(this);
		} catch (Exception e) {
			FHLog.e(TAG, "cannot make view " + clazz.getName() + ": " + (e.getCause() != null ? e.getCause() : e));
			return null;
		}
	}

	// ------------------------------------------------------------ events

	public boolean isOnEvent(String event) {
		return events.contains(event);
	}

	/**
	 * 脚本 on(event) 后记下事件; 视图已建好时装上触摸监听
	 */
	public void registerEvent(String event) {
		if (event == null) {
			return;
		}
		events.add(event);
		// Listeners are attached only when the view reports click or touch events; otherwise only
		// the name is recorded.
		if (view != null && view.sysView != null && (view.isOnClickEvent() || view.isOnTouchEvent())) {
			view.registerEvent();
		}
	}

	/**
	 * 触发事件: 本节点没注册时交给父节点 (box 类视图可接手), target 为本节点的脚本对象
	 */
	public Object fire(String event, ParamObject... params) {
		JavaScriptObject target = component;
		// Without a script object one is made by the engine, so handlers higher up still get a
		// target; without an engine it stays null.
		if (target == null && pageInstance != null && pageInstance.jsEngine != null) {
			target = pageInstance.jsEngine.newUIComponent(this);
		}
		return fireByTarget(target, event, params);
	}

	public Object fireByTarget(JavaScriptObject target, String event, ParamObject... params) {
		// The target stays the same while the event bubbles up, so handlers see the element where
		// it started.
		if (component != null && isOnEvent(event)) {
			return component.fireEventByTarget(target, event, params);
		}
		FHDomObject up = getRelParent();
		// An event that reaches the top unhandled returns null.
		if (up == null) {
			return null;
		}
		// A box view on the way takes over the bubbling from here.
		if (up.view instanceof FHUIBox) {
			return ((FHUIBox) up.view).fire(target, event, params);
		}
		return up.fireByTarget(target, event, params);
	}

	/**
	 * 调模板脚本 (jsName) 的函数, this 为本节点的脚本对象
	 */
	public Object callJSFun(String funName, String jsName, ParamObject... params) {
		if (pageInstance == null || pageInstance.jsEngine == null) {
			return null;
		}
		// A template script object is created when the node has no component.
		JavaScriptObject target = component != null ? component : pageInstance.jsEngine.newTemplateComponent(this);
		return pageInstance.jsEngine.callTemplateFunction(jsName, funName, target, params);
	}

	// ------------------------------------------------------------ lifecycle

	public void onCreate(Bundle savedInstanceState) {
		if (view != null) {
			// Own view first, then the subviews.
			view.onCreate(savedInstanceState);
			view.onChildCreate(savedInstanceState);
		}
	}

	public void onResume() {
		if (view != null) {
			view.onResume();
			view.onChildResume();
		}
	}

	public void onPause() {
		if (view != null) {
			view.onPause();
			view.onChildPause();
		}
	}

	public void onSaveInstanceState(Bundle savedInstanceState) {
		if (view != null) {
			view.onSaveInstanceState(savedInstanceState);
			view.onChildSaveInstanceState(savedInstanceState);
		}
	}

	public void destroy() {
		// Children and template content are destroyed before the node's own view; the node stays
		// in its parent's list.
		for (FHDomObject child : children) {
			child.destroy();
		}
		if (templateRoot != null) {
			templateRoot.destroy();
		}
		if (view != null) {
			view.destroy();
		}
	}
}
