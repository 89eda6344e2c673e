/*
 * Builds the script object for an element whose tag names a registered template, and runs that
 * template's script in the element's script context first.
 */
package com.welmerex.sprite.sdk.component.template;

import com.welmerex.sprite.sdk.component.FHComponentManager;
import com.welmerex.sprite.sdk.component.ui.FHUIComponent;
import com.welmerex.sprite.sdk.dom.FHDomObject;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;

/**
 * Script object of a template element; making it runs the template's script in the page's
 * script context (once per context).
 */
public class FHTemplateComponent extends FHUIComponent {

	public FHTemplateComponent(FHJScriptInstance scriptInstance, FHDomObject domObj) {
		super(scriptInstance, domObj);
		FHTemplateModule module = FHComponentManager.getInstance().getTemplateInfo(domObj.getTag());
		// A tag with no registered template still gets a plain UI component object, and no script
		// is run.
		if (module != null) {
			module.loadScript(scriptInstance);
		}
	}
}
