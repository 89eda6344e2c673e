/*
 * Exposes one DOM node to script code: each script-callable method reads its arguments from a
 * string array with the inherited getParam helpers and forwards the work to the wrapped
 * FHDomObject, its layout node or its native view. Geometry getters report values in dip, and a
 * width or height stored in frameSize by setFrame replaces the measured one unless it still holds
 * the Float.MAX_VALUE marker. Tree getters wrap the nodes they find through
 * scriptInstance.newUIComponent, while mutators look up other components by numeric object id with
 * getScriptObj and detach a node before reinserting it. The XML methods parse a fragment, style it
 * with either the page stylesheet or a template module's stylesheet, and then graft its top-level
 * nodes in. The animation methods can register a callback id before they start.
 */
package com.welmerex.sprite.sdk.component.ui;

import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.welmerex.sprite.sdk.animation.FHKeyFrameAnimator;
import com.welmerex.sprite.sdk.animation.FHUIAnimation;
import com.welmerex.sprite.sdk.animation.FHUIAnimator;
import com.welmerex.sprite.sdk.annotation.JavaScriptMethod;
import com.welmerex.sprite.sdk.component.FHComponent;
import com.welmerex.sprite.sdk.component.FHComponentManager;
import com.welmerex.sprite.sdk.component.template.FHTemplateComponent;
import com.welmerex.sprite.sdk.component.template.FHTemplateModule;
import com.welmerex.sprite.sdk.css.FHCSSNode;
import com.welmerex.sprite.sdk.dom.FHDomObject;
import com.welmerex.sprite.sdk.dom.FHXMLParser;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;
import com.welmerex.sprite.sdk.javascript.JavaScriptObject;
import com.welmerex.sprite.sdk.unity.Size;
import com.welmerex.sprite.sdk.utils.FHJsonUtil;
import com.welmerex.sprite.sdk.utils.FHScreenUtil;
import com.welmerex.sprite.v8.ParamObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FHUIComponent extends FHComponent {
	/**
	 * The node this wrapper stands for; every script call reads or changes the tree, styles and
	 * view through it, so it must be set before any script method runs.
	 */
	protected FHDomObject domObject;
	public boolean hasCreated;
	public FHUIComponent(FHJScriptInstance scriptInstance, FHDomObject domObj) {
		super(scriptInstance);
		domObject = domObj;
	}
	public FHDomObject getDomObject(){
		return domObject;
	}
	@Override
	@JavaScriptMethod(jsFunctionName = "on")
	public void on(String[] params) {
		super.on(params);
		String eventName = getParamString(params, 0);
		domObject.registerEvent(eventName);
	}

	@Override
	@JavaScriptMethod(jsFunctionName = "fire")
	public void fire(String[] params) {
		String eventName = getParamString(params, 0);
		// Arguments after the event name, from index 1 on, are passed through as the event's
		// payload.
		ParamObject[] jsParams = getParamArray(params, 1);
		domObject.fire(eventName, jsParams);
	}
	@JavaScriptMethod(jsFunctionName = "getFrame")
	public JSONObject getFrame(String[] params) {
		JSONObject jsonObject = new JSONObject();
		// With no native view the result is an empty JSON object, which callers such as getUiInfo
		// must allow for.
		if(domObject.view!=null){
			FHCSSNode cssNode = this.domObject.getCssNode();
			float width = cssNode.getLayoutWidth();
			float height = cssNode.getLayoutHeight();
			float x = cssNode.getLayoutX();
			float y = cssNode.getLayoutY();
			// The position starts from the layout result, but a view placed by margins in a
			// FrameLayout or RelativeLayout reports margin plus translation instead, so offsets
			// made with setTranslationX or setTranslationY are included; for example, leftMargin
			// 100 and translationX 20 give x = 120 px before conversion.
			ViewGroup.LayoutParams lp = domObject.view.getRealView().getLayoutParams();
			if(lp instanceof FrameLayout.LayoutParams){
				FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) lp;
				x = flp.leftMargin + domObject.view.getRealView().getTranslationX();
				y = flp.topMargin + domObject.view.getRealView().getTranslationY();
			}
			else if(lp instanceof RelativeLayout.LayoutParams){
				RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) lp;
				x = rlp.leftMargin + domObject.view.getRealView().getTranslationX();
				y = rlp.topMargin + domObject.view.getRealView().getTranslationY();
			}
			x = FHScreenUtil.px2dipNoUpAccurate(x, domObject.pageInstance.activity);
			y = FHScreenUtil.px2dipNoUpAccurate(y, domObject.pageInstance.activity);
			width = FHScreenUtil.px2dipNoUpAccurate(width, domObject.pageInstance.activity);
			height = FHScreenUtil.px2dipNoUpAccurate(height, domObject.pageInstance.activity);
			// frameSize is already in dip because setFrame stores the script's values unconverted,
			// so it replaces the converted layout size directly; Float.MAX_VALUE marks a dimension
			// that was never set.
			if(domObject.frameSize.width != Float.MAX_VALUE){
				width = domObject.frameSize.width;
			}
			if(domObject.frameSize.height != Float.MAX_VALUE){
				height = domObject.frameSize.height;
			}
			FHJsonUtil.putFloat(jsonObject, "x", x);
			FHJsonUtil.putFloat(jsonObject, "y", y);
			FHJsonUtil.putFloat(jsonObject, "width", width);
			FHJsonUtil.putFloat(jsonObject, "height", height);
		}
		return jsonObject;
	}
	
	@JavaScriptMethod(jsFunctionName = "setFrame")
	public void setFrame(String[] params) {
		JSONObject jsonObject = getParamJson(params, 0);
		if(domObject.view!=null){
			// Translation is reset first so that the new margins alone decide the position, and
			// getFrame, which adds translation to the margins, then returns exactly the x and y
			// passed here.
			domObject.view.getSysView().setTranslationX(0);
			domObject.view.getSysView().setTranslationY(0);
			
			// Keys missing from the argument default to 0, so a call with only x and y also sets
			// width and height to 0.
			float x = FHJsonUtil.getFloat(jsonObject, "x", 0F);
			float y = FHJsonUtil.getFloat(jsonObject, "y", 0F);
			float width = FHJsonUtil.getFloat(jsonObject, "width", 0F);
			float height = FHJsonUtil.getFloat(jsonObject, "height", 0F);
			// Stores the requested size in dip so that getFrame, getCenter and getAbsoluteFrame
			// report it instead of the measured size.
			domObject.frameSize.width = width;
			domObject.frameSize.height = height;
			int realLeft = FHScreenUtil.dip2px(x, domObject.pageInstance.activity);
			int realTop = FHScreenUtil.dip2px(y, domObject.pageInstance.activity);
			int realWidth = FHScreenUtil.dip2px(width, domObject.pageInstance.activity);
			int realHeight = FHScreenUtil.dip2px(height, domObject.pageInstance.activity);
			// Writes the size into the node's styles as well, so a later layout pass keeps the
			// explicit size rather than sizing the node again from its earlier styles.
			domObject.setStyle("width", width+"");
			domObject.setStyle("height", height+"");
			if(domObject.getStyles().getFlex() != Float.NaN){
				domObject.getStyles().setCssValue("flex", "0");
			}
			// The layout is marked dirty before the view is moved, so the style changes above take
			// effect on the next layout pass.
			domObject.setNeedLayout();
			Size size = new Size(realWidth, realHeight);
			// Only left and top are meaningful in this Rect; the size travels separately in the
			// Size argument.
			Rect rect = new Rect(realLeft, realTop, 0, 0);
			
			domObject.view.setFrame(size, rect);
		}
	}
	@JavaScriptMethod(jsFunctionName = "getCenter")
	public JSONObject getCenter(String[] params) {
		JSONObject jsonObject = new JSONObject();
		if(domObject.view!=null){
			FHCSSNode cssNode = this.domObject.getCssNode();
			float width = cssNode.getLayoutWidth();
			float height = cssNode.getLayoutHeight();
			float x = cssNode.getLayoutX();
			float y = cssNode.getLayoutY();
			// A view coordinate of 0 or less is treated as unset and the layout position is kept
			// instead.
			if(domObject.view.getRealView().getX()>0){
				x = domObject.view.getRealView().getX();
			}
			if(domObject.view.getRealView().getY()>0){
				y = domObject.view.getRealView().getY();
			}
			
			x = FHScreenUtil.px2dip(x, domObject.pageInstance.activity);
			y = FHScreenUtil.px2dip(y, domObject.pageInstance.activity);
			width = FHScreenUtil.px2dip(width, domObject.pageInstance.activity);
			height = FHScreenUtil.px2dip(height, domObject.pageInstance.activity);
			if(domObject.frameSize.width != Float.MAX_VALUE){
				width = domObject.frameSize.width;
			}
			if(domObject.frameSize.height != Float.MAX_VALUE){
				height = domObject.frameSize.height;
			}
			// The center is the top-left corner plus half the size; for example, x = 40 dip and
			// width = 100 dip give a center x of 90.
			x = x + width/2;
			y = y + height/2;
			FHJsonUtil.putFloat(jsonObject, "x", x);
			FHJsonUtil.putFloat(jsonObject, "y", y);
		}
		return jsonObject;
	}
	@JavaScriptMethod(jsFunctionName = "getAbsoluteFrame")
	public JSONObject getAbsoluteFrame(String[] params) {
		JSONObject jsonObject = new JSONObject();
		if(domObject.view!=null){
			Rect rect = new Rect();
			// The window-relative top-left corner comes from the view's visible rectangle, while
			// the size still comes from layout or frameSize, so a clipped view reports its full
			// size at its visible origin.
			domObject.view.getSysView().getGlobalVisibleRect(rect);
			float x = rect.left;
			float y = rect.top;
			FHCSSNode cssNode = this.domObject.getCssNode();
			float width = cssNode.getLayoutWidth();
			float height = cssNode.getLayoutHeight();
			x = FHScreenUtil.px2dip(x, domObject.pageInstance.activity);
			y = FHScreenUtil.px2dip(y, domObject.pageInstance.activity);
			width = FHScreenUtil.px2dip(width, domObject.pageInstance.activity);
			height = FHScreenUtil.px2dip(height, domObject.pageInstance.activity);
			if(domObject.frameSize.width != Float.MAX_VALUE){
				width = domObject.frameSize.width;
			}
			if(domObject.frameSize.height != Float.MAX_VALUE){
				height = domObject.frameSize.height;
			}
			FHJsonUtil.putFloat(jsonObject, "x", x);
			FHJsonUtil.putFloat(jsonObject, "y", y);
			FHJsonUtil.putFloat(jsonObject, "width", width);
			FHJsonUtil.putFloat(jsonObject, "height", height);
		}
		return jsonObject;
	}
	@JavaScriptMethod(jsFunctionName = "getParent")
	public JavaScriptObject getParent(String[] params) {
		// Each navigation getter wraps the node it finds through the script instance, so script
		// code receives a component object rather than the raw node.
		FHDomObject domObject = this.domObject.getRelParent();
		return scriptInstance.newUIComponent(domObject);
	}
	
	@JavaScriptMethod(jsFunctionName = "getNext")
	public JavaScriptObject getNext(String[] params) {
		FHDomObject domObject = this.domObject.getNext();
		return scriptInstance.newUIComponent(domObject);
	}
	
	@JavaScriptMethod(jsFunctionName = "getPrevious")
	public JavaScriptObject getPrevious(String[] params) {
		FHDomObject domObject = this.domObject.getPrevious();
		return scriptInstance.newUIComponent(domObject);
	}
	
	@JavaScriptMethod(jsFunctionName = "remove")
	public void remove(String[] params) {
		this.domObject.remove();
	}
	
	@JavaScriptMethod(jsFunctionName = "clone")
	public JavaScriptObject clone(String[] params) {
		boolean isDeep = false;
		if(params!=null&&params.length>0){
			// Boolean.valueOf gives true only for the text "true" in any case; any other first
			// argument, or no argument, makes a shallow clone.
			isDeep = Boolean.valueOf(params[0]);
		}
		FHDomObject domObject = this.domObject.clone(isDeep);
		return scriptInstance.newUIComponent(domObject);
	}
	
	@JavaScriptMethod(jsFunctionName = "setText")
	public void setText(String[] params) {
		String text = this.getParamString(params, 0);
		this.domObject.setText(text);
	}
	
	@JavaScriptMethod(jsFunctionName = "getText")
	public ParamObject getText(String[] params) {
		return new ParamObject(this.domObject.getText());
	}
	
	@JavaScriptMethod(jsFunctionName = "getAttr")
	public ParamObject getAttr(String[] params) {
		String attrName = this.getParamString(params, 0);
		return new ParamObject(this.domObject.getAttribute(attrName), ParamObject.ParamType.STRING);
	}
	
	@JavaScriptMethod(jsFunctionName = "getAttrs")
	public JSONObject getAttrs(String[] params) {
		HashMap<String, String> attrs = this.domObject.getAttributes();
		JSONObject json = new JSONObject();
		// Copies every attribute into a new JSON object.
		Iterator<Map.Entry<String, String>> iterator = attrs.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            String value = entry.getValue();
            try {
				json.put(key, value);
			} catch (JSONException e) {
			}
        }
		return json;
	}
	
	@JavaScriptMethod(jsFunctionName = "removeAttr")
	public void removeAttr(String[] params) {
		String attrName = this.getParamString(params, 0);
		// A null or empty name is ignored, and the entry is removed through the map returned by
		// getAttributes rather than through a node setter.
		if(attrName!=null&&attrName.length()!=0){
			this.domObject.getAttributes().remove(attrName);
		}
	}
	
	@JavaScriptMethod(jsFunctionName = "hasAttr")
	public boolean hasAttr(String[] params) {
		String attrName = this.getParamString(params, 0);
		// A null or empty name always answers false.
		if(attrName!=null&&attrName.length()!=0){
			return this.domObject.getAttributes().containsKey(attrName);
		}
		return false;
	}
	
	@JavaScriptMethod(jsFunctionName = "setAttr")
	public void setAttr(String[] params) {
		String attrName = this.getParamString(params, 0);
		String attrValue = this.getParamString(params, 1);
		this.domObject.setAttribute(attrName, attrValue);
	}

	@JavaScriptMethod(jsFunctionName = "getId")
	public String getId(String[] params) {
		return this.domObject.getId();
	}
	
	@JavaScriptMethod(jsFunctionName = "getTag")
	public String getTag(String[] params) {
		return this.domObject.getTag();
	}
	
	@JavaScriptMethod(jsFunctionName = "getStyle")
	public String getStyle(String[] params) {
		String styleName = this.getParamString(params, 0);
		return this.domObject.getStyle(styleName);
	}
	
	@JavaScriptMethod(jsFunctionName = "clearStyle")
	public void clearStyle(String[] params) {
		String styleName = this.getParamString(params, 0);
		this.domObject.clearStyle(styleName);
	}
	
    @JavaScriptMethod(jsFunctionName = "setStyle")
    public void setStyle(String[] params) {
        String styleName = this.getParamString(params, 0);
        String styleValue = this.getParamString(params, 1);
        // A null value deletes the style entry and then passes null on to setStyle, which lets the
        // node react to the removal.
        if (styleValue == null) {
            this.domObject.getStyles().styles.remove(styleName);
            this.domObject.setStyle(styleName, null);
        } else {
            String preValue = this.domObject.getStyle(styleName);
            // A value that differs from the current one only by letter case is not applied again;
            // for example, a current "Red" with a new "red" makes no call.
            if (preValue == null || !(preValue.equalsIgnoreCase(styleValue.toString()))) {
                this.domObject.setStyle(styleName, styleValue.toString());
            }
        }
    }
	
	@JavaScriptMethod(jsFunctionName = "getClassStyle")
	public String getClassStyle(String[] params) {
		return this.domObject.getCssClass();
	}
	
	@JavaScriptMethod(jsFunctionName = "setClassStyle")
	public void setClassStyle(String[] params) {
		String cssClass = this.getParamString(params, 0);
		// The optional second argument is the object id of a template component; when it is
		// positive, the class is resolved with that template's module, and otherwise the module
		// passed on is null.
		int id = this.getParamInt(params, 1,-1);
		FHTemplateModule module = null;
		if(id>0){
			FHTemplateComponent component = (FHTemplateComponent) scriptInstance.getScriptObj(id);
			module = FHComponentManager.getInstance().getTemplateInfo(component.getDomObject().getTag());
		}
		this.domObject.setCssClass(cssClass,module);
	}
	
	@JavaScriptMethod(jsFunctionName = "getElement")
	public JavaScriptObject getElement(String[] params) {
		String id = this.getParamString(params, 0);
		FHDomObject dom = this.domObject.getElement(id);
		JavaScriptObject obj = scriptInstance.newUIComponent(dom);
		return obj;
	}
	
	@JavaScriptMethod(jsFunctionName = "getElements")
	public JavaScriptObject[] getElements(String[] params) {
		String rule = this.getParamString(params, 0);
		List<FHDomObject> domList = this.domObject.getElements(rule);
		// The result array keeps the order of the matches returned by getElements.
		JavaScriptObject[] objArray = new JavaScriptObject[domList.size()];
		for(int index=0;index<domList.size();++index){
			JavaScriptObject object = scriptInstance.newUIComponent(domList.get(index));
			objArray[index] = object;
		}
		return objArray;
	}
	
	@JavaScriptMethod(jsFunctionName = "getChildren")
	public JavaScriptObject[] getChildren(String[] params) {
		// The array is sized from the child list before the loop, so each child fills exactly one
		// slot in order.
		JavaScriptObject[] objArray = new JavaScriptObject[this.domObject.getChildren().size()];
		List<FHDomObject> domList = this.domObject.getChildren();
		int index = 0;
		for(FHDomObject domObject : domList){
			JavaScriptObject obj = scriptInstance.newUIComponent(domObject);
			objArray[index++] = obj;
		}
		return objArray;
	}
	
	@JavaScriptMethod(jsFunctionName = "getFirstChild")
	public JavaScriptObject getFirstChild(String[] params) {
		FHDomObject domObject = this.domObject.getFirstChild();
		return scriptInstance.newUIComponent(domObject);
	}
	
	@JavaScriptMethod(jsFunctionName = "getLastChild")
	public JavaScriptObject getLastChild(String[] params) {
		FHDomObject domObject = this.domObject.getLastChild();
		return scriptInstance.newUIComponent(domObject);
	}
	
	@JavaScriptMethod(jsFunctionName = "appendChild")
	public void appendChild(String[] params) {
		int objId = this.getParamInt(params, 0);
		FHUIComponent component = (FHUIComponent) scriptInstance.getScriptObj(objId);
		// The node is detached from its current parent before it is appended, so it moves instead
		// of ending up with two parents.
		component.getDomObject().remove();
		this.domObject.appendChild(component.getDomObject());
	}
	
	@JavaScriptMethod(jsFunctionName = "appendChilds")
	public void appendChilds(String[] params) {
		// Expects a JSON array of objects that each carry an "objectId"; an entry without one is
		// skipped and the rest are still appended in order.
		JSONArray ids = getParamJsonArray(params,0);
		for(int i = 0;i < ids.length();i++){
			try {
				JSONObject json = ids.getJSONObject(i);
				int objId = json.getInt("objectId");
				FHUIComponent component = (FHUIComponent) scriptInstance.getScriptObj(objId);
				component.getDomObject().remove();
				this.domObject.appendChild(component.getDomObject());
			} catch (JSONException e) {
				continue;
			}
		}
	}
	
	@JavaScriptMethod(jsFunctionName = "appendChildByXml")
	public void appendChildByXml(String[] params) {
		String xml = params[0];
		// The fragment is wrapped in a single box root so that several top-level elements still
		// form one document; the root itself is thrown away and only its children are used.
		String rootXml = "<box>" + xml + "</box>";
		int id = this.getParamInt(params, 1,-1);
		FHXMLParser xmlParser = new FHXMLParser(rootXml);
		FHDomObject rootDom = xmlParser.parse(scriptInstance.getActivity());
		if (rootDom == null) {
			return;
		}
		// A positive second argument selects the stylesheet of that template's module, and
		// otherwise the page's stylesheet is used; styles are resolved before the nodes join the
		// tree.
		if(id>0){
			FHTemplateComponent component = (FHTemplateComponent) scriptInstance.getScriptObj(id);
			FHTemplateModule module = FHComponentManager.getInstance().getTemplateInfo(component.getDomObject().getTag());
			if (rootDom != null) {
				module.cssParser.parseDom(rootDom, scriptInstance.pageInstance.getAppID());
			}
		}
		else{
			scriptInstance.pageInstance.cssParser.parseDom(rootDom, scriptInstance.pageInstance.getAppID());
		}
		for(FHDomObject child : rootDom.getChildren()){
			// Each parsed node is cut from the temporary root before it is appended to this node.
			child.cutParent();
			this.domObject.appendChild(child);
		}
	}
	
	@JavaScriptMethod(jsFunctionName = "setInnerHTML")
	public void setInnerHTML(String[] params) {
		String xml = params[0];
		String rootXml = "<box>" + xml + "</box>";
		int id = this.getParamInt(params, 1,-1);
		FHXMLParser xmlParser = new FHXMLParser(rootXml);
		FHDomObject rootDom = xmlParser.parse(scriptInstance.getActivity());
		if (rootDom == null) {
			return;
		}
		if(id>0){
			FHTemplateComponent component = (FHTemplateComponent) scriptInstance.getScriptObj(id);
			FHTemplateModule module = FHComponentManager.getInstance().getTemplateInfo(component.getDomObject().getTag());
			if (rootDom != null) {
				module.cssParser.parseDom(rootDom, scriptInstance.pageInstance.getAppID());
			}
		}
		else{
			scriptInstance.pageInstance.cssParser.parseDom(rootDom, scriptInstance.pageInstance.getAppID());
		}
		// The existing children are cleared only after the parse has succeeded, so a fragment that
		// fails to parse leaves the current content in place.
		this.domObject.clear();
		for(FHDomObject child : rootDom.getChildren()){
			child.cutParent();
			this.domObject.appendChild(child);
		}
	}
	
	@JavaScriptMethod(jsFunctionName = "insertBeforeByXml")
	public void insertBeforeByXml(String[] params) {
		String xml = params[0];
		String rootXml = "<box>" + xml + "</box>";
		// The reference node is the second argument, and the optional template id moves to the
		// third position here.
		int beforeObjId = this.getParamInt(params, 1);
		FHUIComponent beforeComponent = (FHUIComponent) scriptInstance.getScriptObj(beforeObjId);
		int id = this.getParamInt(params, 2,-1);
		FHXMLParser xmlParser = new FHXMLParser(rootXml);
		FHDomObject rootDom = xmlParser.parse(scriptInstance.getActivity());
		if (rootDom == null) {
			return;
		}
		if(id>0){
			FHTemplateComponent component = (FHTemplateComponent) scriptInstance.getScriptObj(id);
			FHTemplateModule module = FHComponentManager.getInstance().getTemplateInfo(component.getDomObject().getTag());
			if (rootDom != null) {
				module.cssParser.parseDom(rootDom, scriptInstance.pageInstance.getAppID());
			}
		}
		else{
			scriptInstance.pageInstance.cssParser.parseDom(rootDom, scriptInstance.pageInstance.getAppID());
		}
		for(FHDomObject child : rootDom.getChildren()){
			child.cutParent();
			// Every node is inserted before the same reference node, so document order is kept:
			// fragment nodes A and B inserted before R give A, B, R.
			this.domObject.insertBefore(child, beforeComponent.getDomObject());
		}
	}
	
	@JavaScriptMethod(jsFunctionName = "insertAfterByXml")
	public void insertAfterByXml(String[] params) {
		String xml = params[0];
		String rootXml = "<box>" + xml + "</box>";
		int beforeObjId = this.getParamInt(params, 1);
		FHUIComponent afterComponent = (FHUIComponent) scriptInstance.getScriptObj(beforeObjId);
		int id = this.getParamInt(params, 2,-1);
		FHXMLParser xmlParser = new FHXMLParser(rootXml);
		FHDomObject rootDom = xmlParser.parse(scriptInstance.getActivity());
		if (rootDom == null) {
			return;
		}
		if(id>0){
			FHTemplateComponent component = (FHTemplateComponent) scriptInstance.getScriptObj(id);
			FHTemplateModule module = FHComponentManager.getInstance().getTemplateInfo(component.getDomObject().getTag());
			if (rootDom != null) {
				module.cssParser.parseDom(rootDom, scriptInstance.pageInstance.getAppID());
			}
		}
		else{
			scriptInstance.pageInstance.cssParser.parseDom(rootDom, scriptInstance.pageInstance.getAppID());
		}
		// The insertion point moves forward to each node just inserted, so order is kept: A after
		// R and then B after A give R, A, B.
		FHDomObject temp = afterComponent.getDomObject();
		for(FHDomObject child : rootDom.getChildren()){
			child.cutParent();
			this.domObject.insertAfter(child, temp);
			temp = child;
		}
	}
	
	@JavaScriptMethod(jsFunctionName = "replaceChild")
	public void replaceChild(String[] params) {
		// The first argument is the new node and the second the node it replaces.
		int newObjId = this.getParamInt(params, 0);
		int oldObjId = this.getParamInt(params, 1);
		FHUIComponent newComponent = (FHUIComponent) scriptInstance.getScriptObj(newObjId);
		FHUIComponent oldComponent = (FHUIComponent) scriptInstance.getScriptObj(oldObjId);
		newComponent.getDomObject().remove();
		// The new node is placed right after the old one before the old one is removed, so it
		// takes the old node's position among its siblings.
		this.domObject.insertAfter(newComponent.getDomObject(), oldComponent.getDomObject());
		this.domObject.removeChild(oldComponent.getDomObject());
	}
	
	@JavaScriptMethod(jsFunctionName = "insertBefore")
	public void insertBefore(String[] params) {
		int objId = this.getParamInt(params, 0);
		int beforeObjId = this.getParamInt(params, 1);
		FHUIComponent component = (FHUIComponent) scriptInstance.getScriptObj(objId);
		FHUIComponent beforeComponent = (FHUIComponent) scriptInstance.getScriptObj(beforeObjId);
		// As with appendChild, the moved node leaves its current parent first.
		component.getDomObject().remove();
		this.domObject.insertBefore(component.getDomObject(), beforeComponent.getDomObject());
	}
	
	@JavaScriptMethod(jsFunctionName = "insertAfter")
	public void insertAfter(String[] params) {
		int objId = this.getParamInt(params, 0);
		int afterObjId = this.getParamInt(params, 1);
		FHUIComponent component = (FHUIComponent) scriptInstance.getScriptObj(objId);
		FHUIComponent afterComponent = (FHUIComponent) scriptInstance.getScriptObj(afterObjId);
		component.getDomObject().remove();
		this.domObject.insertAfter(component.getDomObject(), afterComponent.getDomObject());
	}
	
	@JavaScriptMethod(jsFunctionName = "clear")
	public void clear(String[] params) {
		this.domObject.clear();
	}
	
	@JavaScriptMethod(jsFunctionName = "startAnimation")
	public void startAnimation(String[] params) {
		JSONObject  jsonObject = FHJsonUtil.string2JsonObject(params[0]);
		// The callback id is registered under a fixed function name and also stored on the
		// animation object; nothing happens when there is no native view.
		int callbackId = this.getParamInt(params, 1);
		if(domObject.view!=null){
			setFunction("startAnimationCallBack", callbackId);
			FHUIAnimation animation = new FHUIAnimation(jsonObject,domObject);
			animation.callBackId = callbackId;
			animation.startAnimation();
		}
	}
	
	@JavaScriptMethod(jsFunctionName = "startAnimator")
    public void startAnimator(String[] params) {
        JSONObject jsonObject = FHJsonUtil.string2JsonObject(params[0]);
        int callbackId = this.getParamInt(params, 1, -1);
        // The flag is set even when there is no view, and it stays set until the script calls
        // releaseAnimator.
        domObject.frameSize.isDoingAnimator = true;
        if (domObject.view != null) {
        	// A missing callback argument defaults to -1, which means no callback is registered.
        	if(callbackId != -1){
        		setFunction("startAnimatorCallBack", callbackId);
        	}
        	FHUIAnimator animator = new FHUIAnimator(jsonObject, domObject);
        	animator.start();
        }
    }
    
    @JavaScriptMethod(jsFunctionName = "releaseAnimator")
    public void releaseAnimator(String[] params){
    	domObject.frameSize.isDoingAnimator = false;
    }
    
    @JavaScriptMethod(jsFunctionName = "startKeyFrameAnimator")
    public void startKeyFrameAnimator(String[] params) {
		JSONObject  jsonObject = FHJsonUtil.string2JsonObject(params[0]);
        int callbackId = this.getParamInt(params, 1, -1);
        if (domObject.view != null) {
        	// Same callback rule as startAnimator, but this method does not set the
        	// isDoingAnimator flag.
        	if(callbackId != -1){
        		setFunction("startKeyFrameAnimatorCallBack", callbackId);
        	}
        	FHKeyFrameAnimator keyFrameAnimator = new FHKeyFrameAnimator(jsonObject,domObject);
        	keyFrameAnimator.start();
        }
	}
    
	@JavaScriptMethod(jsFunctionName = "getInnerHTML")
	public String getInnerHTML(String[] params) {
		return this.domObject.getInnerHTML(true);
	}
	
	@JavaScriptMethod(jsFunctionName = "toString")
	public String toString(String[] params) {
		return getUiInfo();
	}
	
	/**
	 * Builds a multi-line debugging description: the tag and attributes, each style map, the
	 * frame, visibility and opacity, the parent's tag, and the tag of every direct child.
	 */
	public String getUiInfo() {
		StringBuffer result = new StringBuffer();
		result.append(domObject.getTag());
		result.append(":[属性:");
		result.append(domObject.getAttributes().toString()+"]");
		result.append("\r\n");
		result.append("[最终样式:");
		result.append(domObject.getStyles().styles.toString()+"]");
		result.append("\r\n");
		result.append("[style层样式:");
		result.append(domObject.getStyles().styles.toString()+"]");
		result.append("\r\n");
		result.append("[class层样式:");
		result.append(domObject.getStyles().classStyles.toString()+"]");
		result.append("\r\n");
		result.append("[id层样式:");
		result.append(domObject.getStyles().idStyles.toString()+"]");
		result.append("\r\n");
		result.append("[tag层样式:");
		result.append(domObject.getStyles().tagStyles.toString()+"]");
		result.append("\r\n");
		// getFrame ignores its argument, so null is passed; without a view it returns an empty
		// object, getString then throws, and the frame line is left out.
		JSONObject frame = getFrame(null);
		try {
			result.append("frame=(x="+frame.getString("x"));
			result.append(",y="+frame.getString("y"));
			result.append(",width="+frame.getString("width"));
			result.append(",height="+frame.getString("height")+")");
		} catch (JSONException e) {
			
		}
		if(this.domObject!=null&&this.domObject.view!=null&&this.domObject.view.sysView!=null){
			result.append("控件hidden="+this.domObject.view.sysView.isShown());
			result.append(" opacity="+this.domObject.view.sysView.getAlpha());
		}
		else{
			result.append("控件hidden="+true);
			result.append("opacity="+0);
		}
		result.append("\r\n");
		if(domObject.getParent()!=null){
			result.append("父节点Tag:"+domObject.getParent().getTag());
		}
		// Walks the children from the first child through getNext links until the chain ends.
		FHDomObject domObject = this.domObject.getFirstChild();
		while(domObject!=null){
			result.append("子节点Tag:"+domObject.getTag());
			domObject = domObject.getNext();
		}
		return result.toString();
	}
	
}
