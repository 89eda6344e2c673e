/*
 * Exposes a div view to page scripts. setView caches the view cast to DivView, and the
 * script-facing getters, setters and append function read or change that view's CSS class,
 * attributes, inner HTML and fields. setView must run before any accessor, because each one
 * dereferences the cached div.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.attr.HtmlAttributes;
import com.welmerex.gaea.client.html.view.DivView;
import com.welmerex.gaea.client.html.view.BaseView;

public class JSEDivValue extends JSCtrlValue{
	private DivView div_;
	
	public String getClassName(){
		return "JSEDivValue";
	}
	
	@Override
	public void setView(BaseView view){
		super.setView(view);
		div_ = (DivView)view;
	}
	
	public DivView getView(){
		return div_;
	}
	
	/**
	 * Appends html at a position. A missing second argument defaults to 0, and a missing html
	 * string returns false without touching the view.
	 */
	public boolean jsFunction_append(Object[] args){
		String html = JSUtil.getParamString(args, 0);
		Integer location = JSUtil.getParamInteger(args, 1);
		if(location==null)
			location = 0;
		if(html==null || location==null)
			return false;
		return div_.appendHtml(html,location);
	}
	public String jsGet_className(){
		return div_.getCssClass();
	}
	
	/**
	 * Reads the attribute with an empty-string default and copies it into the view's href field
	 * before returning it, so the field follows the attribute on every read.
	 */
	public String jsGet_href(){
		HtmlAttributes att = div_.getAttributes();
		div_.href = att.getAttribute(216, ""); 
		return div_.href;
	}
	
	public String jsGet_id(){
		HtmlAttributes att = div_.getAttributes();
		return att.getAttribute(228, "");
	}
	
	public String jsGet_innerHTML(){
		return div_.getInnerHtml();
	}
	
	public String jsGet_name(){
		return div_.getAttributes().getAttribute(200, "") ;
	}
	
	public String jsGet_objName(){
		return "ediv";
	}
	
	public Object jsGet_style(){
		return style;
	}
	
	public String jsGet_target(){
		HtmlAttributes att = div_.getAttributes();
		String target = att.getAttribute(234, "");
		if("_self".equals(target)||"_parent".equals(target)||"_top".equals(target))
			return target;
		else
			return "_blank";
	}
	
	public void jsSet_className(String className){
		div_.setCssClass(className);
	}
	
	public void jsSet_href(String href){
		HtmlAttributes att = div_.getAttributes();
		att.setAttribute(216,href);
		div_.href = href;
	}
	
	public void jsSet_innerHTML(String html){
		div_.setInnerHtml(html,window_.page);
	}
	
	/**
	 * Any value other than _self, _parent or _top, including null, is stored as _blank in both the
	 * attribute and the view's target field; for example "frame1" becomes "_blank".
	 */
	public void jsSet_target(String target){
		HtmlAttributes att = div_.getAttributes();
		if(!("_self".equals(target)||"_parent".equals(target)||"_top".equals(target)))
			target = "_blank";
		att.setAttribute(234, target);
		div_.target = target;
	}
}
