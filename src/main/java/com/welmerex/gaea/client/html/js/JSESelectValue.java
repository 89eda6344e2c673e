/*
 * Exposes a select view to page scripts and carries option objects between the script and the
 * view. setView caches the SelectView. The add functions attach each option wrapper to that view
 * before inserting its OptionView, and the options getter builds fresh wrappers on every read. The
 * title getter falls back to a localized resource string when the view has no title.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.ResUtil;
import com.welmerex.gaea.client.html.attr.HtmlAttributes;
import com.welmerex.gaea.client.html.view.SelectView;
import com.welmerex.gaea.client.html.view.OptionView;
import com.welmerex.gaea.client.html.view.BaseView;
import com.welmerex.gaea.client.util.Logger;

import java.util.ArrayList;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;

public class JSESelectValue extends JSCtrlValue {
	private static final long serialVersionUID = -7255048101645197846L;

	private SelectView eselect_;
	
	public String getClassName(){
		return "JSESelectValue";
	}
	
	@Override
	public void setView(BaseView view){
		super.setView(view);
		eselect_ = (SelectView)view;
	}
	public SelectView getView(){
		return eselect_;
	}
	
	/**
	 * With one argument the option is inserted at position -1. With two, the second argument is
	 * parsed as a double and truncated, so "2.7" inserts at 2; a parse failure, including a null
	 * string, is logged and leaves -1. Each option is linked to this select before insertion.
	 * Other argument counts do nothing, and a first argument that is not an option wrapper throws
	 * ClassCastException.
	 */
	public void jsFunction_add(Object[] args){
		switch(args.length){
		case 1:
		{
			JSOptionValue option = (JSOptionValue)args[0];
			option.setEselectView(eselect_);
			eselect_.addOption(option.getView(), -1);
			break;
		}
		case 2:
		{
			JSOptionValue option = (JSOptionValue)args[0];
			option.setEselectView(eselect_);
			int pos = -1;
			try{
				pos = (int)Double.parseDouble(JSUtil.getParamString(args, 1));
			}catch(Exception e){
				Logger.error(e.getMessage());
			}
			eselect_.addOption(option.getView(),pos);
			break;
		}
		}
	}
	
	/**
	 * Inserts every array element in order. With a second argument the position rises by one after
	 * each option, so [a,b,c] at 3 lands at 3, 4 and 5 and keeps its order. A missing position
	 * starts at -1 and is also incremented, giving -1, 0, 1. A missing array returns before
	 * anything is added.
	 */
	public void jsFunction_adds(Object[] args){
		NativeArray options = JSUtil.getParamArray(args, 0);
		Integer pos = null;
		if(options == null)
			return;
		switch(args.length){
		case 1:
		{
			for(int i=0;i<options.getLength();i++){
				JSOptionValue option = (JSOptionValue)(options.get(i));
				option.setEselectView(eselect_);
				eselect_.addOption(option.getView(),-1);
			}
			break;
		}
		case 2:
		{
			pos = JSUtil.getParamInteger(args, 1);
			if(pos == null)
				pos = -1;
			for(int i=0;i<options.getLength();i++){
				JSOptionValue option = (JSOptionValue)(options.get(i));
				option.setEselectView(eselect_);
				eselect_.addOption(option.getView(),pos++);
			}
			break;
		}
		}
	}
	
	public void jsFunction_remove(Object[] args){
		Integer pos = JSUtil.getParamInteger(args, 0);
		if(pos != null){
			eselect_.removeAt(pos);
		}
	}
	
	public void jsFunction_removeAll(){
		eselect_.removeAll();
	}
	
	public String jsGet_className(){
		return eselect_.getCssClass();
	}
	
	public boolean jsGet_disabled(){
		return eselect_.disabled;
	}
	
	public String jsGet_id(){
		return eselect_.getId();
	}
	
	public int jsGet_length(){
		return eselect_.getLength();
	}
	
	public String jsGet_name(){
		return eselect_.getName();
	}
	
	public String jsGet_objName(){
		return "eselect";
	}
	
	public Function jsGet_onchange(){
		return eselect_.onchange;
	}
	
	/**
	 * Builds a new wrapper for each OptionView on every read, so two reads return different script
	 * objects for the same option; each wrapper is linked back to this select.
	 */
	public Object jsGet_options(){
		ArrayList allOption = eselect_.getOptions();
		int oSize = allOption.size();
		ArrayList optionsList = new ArrayList(oSize);
		for(int i=0;i<oSize;i++)
		{
			OptionView opt = (OptionView) allOption.get(i);
			JSOptionValue jsOpt = new JSOptionValue();
			jsOpt.setOption(opt);
			jsOpt.setEselectView(eselect_);
			optionsList.add(jsOpt);
		}
		return new NativeArray(optionsList);
	}
	
	public boolean jsGet_readonly(){
		return eselect_.readonly;
	}
	
	public int jsGet_selectedIndex(){
		return eselect_.getSelectedIndex();
	}
	
	public Object jsGet_style(){
		return super.jsGet_style();
	}
	
	/**
	 * A null view, a missing title or an empty title falls back to a string resource looked up
	 * through the application context.
	 */
	public String jsGet_title(){
		if(eselect_ != null && eselect_.title != null && eselect_.title.length() >0){
			return eselect_.title;
		}else{
			String title = ResUtil.getString("exmobi_pleaseselect", AppContext.getContext());
			return title;
		}
	}
	public String jsGet_type(){
		return "eselect";
	}
	public String jsGet_value(){
		return eselect_.getValue();
	}
	
	public void jsSet_className(String className){
		eselect_.setCssClass(className);
	}
	
	public void jsSet_disabled(boolean disabled){
		eselect_.setDisabled(disabled);
	}
	
	public void jsSet_multiple(boolean multiple){
	}
	
	public void jsSet_onchange(Function onchange){
	}
	
	public void jsSet_options(Object options){
	}
	
	public void jsSet_readonly(boolean readonly){
		eselect_.setReadonly(readonly);
	}
	
	public void jsSet_selectedIndex(int selectedIndex){
		eselect_.setSelectedIndex(selectedIndex);
	}
	
	/**
	 * A null or empty title is ignored, so the getter keeps returning its previous value or the
	 * resource fallback.
	 */
	public void jsSet_title(String title){
		if(eselect_ != null){
			if(title != null && title.length() >0){
				HtmlAttributes att = eselect_.getAttributes();
				att.setAttribute(382, title);
				eselect_.title = title;
			}
		}
	}
	
	public void jsSet_value(String value){
		eselect_.setValue(value);
	}
}
