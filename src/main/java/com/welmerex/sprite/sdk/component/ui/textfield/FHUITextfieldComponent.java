/*
 * Exposes JavaScript-callable methods that act on the FHUITextfield bound to the same DOM object:
 * placing the cursor, focusing with the soft keyboard, querying focus and clearing the text. Each
 * method casts domObject.view and does nothing, or reports false, when it is null.
 */
package com.welmerex.sprite.sdk.component.ui.textfield;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.welmerex.sprite.sdk.annotation.JavaScriptMethod;
import com.welmerex.sprite.sdk.component.ui.FHUIComponent;
import com.welmerex.sprite.sdk.dom.FHDomObject;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;

public class FHUITextfieldComponent extends FHUIComponent {

	public FHUITextfieldComponent(FHJScriptInstance scriptInstance, FHDomObject domObject) {
		super(scriptInstance, domObject);
	}

	@JavaScriptMethod(jsFunctionName="setSelection")
	public void setSelection(String[] params) {
		
		// The index defaults to 0. Out-of-range values are ignored: with text of length 4, index 4
		// puts the cursor at the end and 5 does nothing.
		int index=getParamInt(params, 0, 0);
		
		FHUITextfield view = (FHUITextfield) domObject.view;

		if (view != null) {
			if (index >= 0 && index <= view.edittext.getText().length()) {
				view.edittext.setSelection(index);
			}
		}
	}

	@JavaScriptMethod(jsFunctionName="setFocus")
	public void setFocus(String[] params) {
		
		FHUITextfield view = (FHUITextfield) domObject.view;

		if (view != null) {
			view.edittext.requestFocus();
			
			// The cursor is moved to the end of the text before the soft keyboard is requested.
			view.edittext.setSelection(view.edittext.getText().length());
			InputMethodManager inputManager = (InputMethodManager)view.edittext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
						
			inputManager.showSoftInput(view.edittext, 0);
		}
	}

	
	@JavaScriptMethod(jsFunctionName="isFocus")
	public boolean isFocus(String[] params){
		
		FHUITextfield view = (FHUITextfield) domObject.view;
		
		return view==null?false:view.edittext.hasFocus();
	}
	
	@Override
	@JavaScriptMethod(jsFunctionName="clear")
	public void clear(String[] params) {
		
		FHUITextfield view = (FHUITextfield) domObject.view;

		if (view != null) {
			// setText("") passes through the text watcher, which may fire delete; the value
			// attribute is then cleared explicitly whether or not the watcher wrote it.
			view.edittext.setText("");
			domObject.getAttributes().put("value", "");
		}
	
	}
}
