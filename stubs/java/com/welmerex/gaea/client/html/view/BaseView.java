// Stand-in for the gaea engine's view base: the native view of one markup element, laid out and
// painted by the engine (not available). It keeps what the element context gives it; the engine's
// repaint is handed to onRepaint, set by whoever hosts the views.
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.common.Graphics;
import com.welmerex.gaea.client.common.Rectangle;
import com.welmerex.gaea.client.core.action.ActionManager;
import com.welmerex.gaea.client.core.action.DownloadRequest;
import com.welmerex.gaea.client.core.engine.HttpJob;
import com.welmerex.gaea.client.core.engine.PaintOptions;
import com.welmerex.gaea.client.core.render.DrawParams;
import com.welmerex.gaea.client.graphics.Bounds;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.attr.HtmlAttributes;
import com.welmerex.gaea.client.html.model.ViewContext;

import java.util.List;

public class BaseView {

	private static int nextId = 1;

	protected final ViewContext viewContext;
	protected final List<ViewContext> children;
	private BaseView parentView;

	public int viewId = nextId++;
	public String domId = "";
	public String viewName = "";
	public String styleClass = "";
	public Rectangle bounds = new Rectangle();
	public Bounds viewRect = new Bounds();
	public boolean layoutValid;
	public boolean layoutInited;
	public boolean displayEnabled = true;
	public boolean visible = true;
	public boolean needsReload;
	public int maxWidth;
	public int preferredWidth;
	public int bgColor;
	public ViewStyle style = new ViewStyle();
	public Runnable onRepaint;

	public BaseView(ViewContext context) {
		this.viewContext = context;
		this.children = context.children;
		this.parentView = context.parent;
		this.domId = context.attributes.getString(228, "");
		if (context.page != null)
			context.page.addView(this);
	}

	public HtmlAttributes getAttributes() {
		return viewContext.attributes;
	}

	public HtmlPage getPage() {
		return viewContext.page;
	}

	public HtmlPage getAppContext() {
		return viewContext.page;
	}

	public String getAppId() {
		return getPage() == null ? "" : getPage().appId;
	}

	public BaseView getParentView() {
		return parentView;
	}

	public int getViewType() {
		return viewContext.viewType;
	}

	public int getTagType() {
		return 0;
	}

	public String getViewName() {
		return viewName;
	}

	/** Resolves a url attribute against the page: absolute urls and schemes stay as they are. */
	public String resolveUrl(String url) {
		if (url == null || url.length() == 0)
			return "";
		if (url.indexOf(':') > 0 || url.startsWith("/") || url.contains("cache@"))
			return url;
		HtmlPage page = getPage();
		String base = page == null ? "" : (page.basePath.length() > 0 ? page.basePath : page.appPath);
		if (base.length() > 0 && !base.endsWith("/"))
			base = base + "/";
		return base + url;
	}

	public boolean isHidden() {
		return !visible;
	}

	public boolean isFocusable() {
		return true;
	}

	public float getFontScale() {
		return 1f;
	}

	public int getContentWidth(boolean withPadding) {
		return bounds.width;
	}

	public void initView(BaseView parent, Context context) {
		if (parent != null)
			parentView = parent;
	}

	public void attachTo(BaseView parent, Context context) {
		if (parent != null)
			parentView = parent;
	}

	public void setBounds(int left, int top, int width, int height, Context context) {
		bounds.x = left;
		bounds.y = top;
		bounds.width = width;
		bounds.height = height;
	}

	public int measureWidth(int whichWidth, Context context) {
		return 0;
	}

	public void paint(Graphics g, Rectangle screen, Context context, PaintOptions options) {
	}

	public void draw(com.welmerex.gaea.client.graphics.Graphics g, Bounds rect, Context context, DrawParams dp) {
	}

	public int getPullHeight(int state, Context context) {
		return 0;
	}

	public void repaint() {
		if (onRepaint != null)
			onRepaint.run();
	}

	public void setAttribute(String key, Object value, int invalidate) {
	}

	public boolean onHttpJob(HttpJob job) {
		return false;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean onKeyDown(int keyCode, Context context) {
		return false;
	}

	public boolean refresh(boolean dataChanged) {
		return false;
	}

	/** Loads the view's content again (the error page's retry). */
	public void reloadContent() {
		needsReload = false;
		refresh(true);
	}

	/** Hands a request to the engine's connection. */
	public void aSend(int kind, DownloadRequest request, Context context) {
		ActionManager.getInstance().sendRequest(kind, request, context);
	}

	public void onHidden() {
	}

	public void release() {
	}

	public void recycle() {
	}

	public void dispose() {
	}
}
