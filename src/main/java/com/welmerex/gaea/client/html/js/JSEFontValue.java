/*
 * Exposes a font view to page scripts. setView caches the view as a FontView, and the
 * script-facing getters and setters forward CSS class, disabled state, an attribute, id, name and
 * inner HTML to it.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.attr.HtmlAttributes;
import com.welmerex.gaea.client.html.view.FontView;
import com.welmerex.gaea.client.html.view.SubFontView;
import com.welmerex.gaea.client.html.view.BaseView;

public class JSEFontValue extends JSCtrlValue {

	private FontView efontview;
	
	public String getClassName() {
		return "JSEFontValue";
	}
	
	@Override
	public void setView(BaseView view){
		super.setView(view);
		efontview = (FontView)view;
	}
	
	/**
	 * Only a two-argument call does anything: the first argument is a sub-font id and the second
	 * is its new text. An unknown id, or any other argument count, is ignored without error.
	 */
	public void jsFunction_setSubFontText(Object[] p){
		switch(p.length){
	    	case 2:
	    	{
	    		String id = JSUtil.getParamString(p, 0);
	    		String text = JSUtil.getParamString(p, 1);
	    		SubFontView font = efontview.findSubFont(id);
	    		if(font!=null)
	    			efontview.setSubFontText(font, text);
	    		
	    		break;
	    	}
		}
	}
	
	public String jsGet_className(){
		return efontview.getCssClass();
	}
	
	public boolean jsGet_disabled(){
		return efontview.isDisabled();
	}
	
	public String jsGet_href(){
		HtmlAttributes att = efontview.getAttributes();
		return att.getAttribute(216, "");
	}
	
	public String jsGet_id(){
		return efontview.getId();
	}
	
	public String jsGet_innerHTML(){
		return efontview.getInnerHtml();
	}
	
	public String jsGet_name(){
		return efontview.getName();
	}
	
	public String jsGet_objName(){
		return "efont";
	}
	
	public Object jsGet_style(){
		return super.jsGet_style();
	}
	
	public void jsSet_className(String className){
		efontview.setCssClass(className);
	}
	
	public void jsSet_disabled(boolean disabled){
		efontview.setDisabled(disabled);
	}
	
	/**
	 * Writes only the attribute; no view field is updated alongside it.
	 */
	public void jsSet_href(String href){
		HtmlAttributes att = efontview.getAttributes();
		att.setAttribute(216,href);
	}
	
	public void jsSet_innerHTML(String html){
		efontview.setInnerHtml(html);
	}
}
