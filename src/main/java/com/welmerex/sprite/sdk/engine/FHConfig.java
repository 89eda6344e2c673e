/*
 * Holds one app's settings: a default status bar colour and three alias maps for components, CSS
 * and JS. The maps start empty and are filled by parseRequireConfigs, which reads a JSON string
 * and passes each path group to parseAliases. Each alias is stored with its resolved file path.
 * For components, parseAliases also reads the file and registers a template module with
 * FHComponentManager unless the tag is already known.
 */
package com.welmerex.sprite.sdk.engine;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.welmerex.sprite.sdk.component.FHComponentManager;
import com.welmerex.sprite.sdk.component.template.FHTemplateModule;
import com.welmerex.sprite.sdk.utils.FHFileUtil;
import com.welmerex.sprite.sdk.utils.FHJsonUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class FHConfig {

	/**
	 * Selects which key parseAliases reads from the require config: componentPaths, cssPaths or
	 * jsPaths.
	 */
	private enum TYPE_ALIAS {
		TYPE_COMPONENT, TYPE_CSS, TYPE_JS;
	}
	public String mAppId = "";
	private Context mContext = null;

	private int statusBarColor;
	private Map<String, String> componentAliasMap;
	private Map<String, String> cssAliasMap;
	private Map<String, String> jsAliasMap;

	/**
	 * init only sets defaults, so the alias maps stay empty until parseRequireConfigs is called.
	 */
	FHConfig(String str, String appId, Context context) {
		this.mAppId = appId;
		this.mContext = context;
		init();
	}

	private void init() {
		// An alpha of 0xff makes the default fully opaque. No method in this class changes it
		// afterwards.
		statusBarColor = Color.argb(0xff, 0x45, 0xb5, 0xef);
		componentAliasMap = new HashMap<String, String>();
		cssAliasMap = new HashMap<String, String>();
		jsAliasMap = new HashMap<String, String>();
	}

	public int getStatusBarColor() {
		return statusBarColor;
	}

	/**
	 * Returns the field itself, so changes made by a caller show up here and in later parsing.
	 */
	public Map<String, String> getComponentAliasMap() {
		return componentAliasMap;
	}

	public Map<String, String> getCssAliasMap() {
		return cssAliasMap;
	}

	public Map<String, String> getJsAliasMap() {
		return jsAliasMap;
	}

	/**
	 * An empty string does nothing. CSS and JS aliases are filled before component aliases, and
	 * repeated calls add to earlier entries or overwrite them by key.
	 */
	void parseRequireConfigs(String requireConfigs) {
        if (!TextUtils.isEmpty(requireConfigs)) {
                JSONObject requireJson = FHJsonUtil.string2JsonObject(requireConfigs);
            if (requireJson.length() > 0) {
                    parseAliases(requireJson, cssAliasMap, TYPE_ALIAS.TYPE_CSS);
                    parseAliases(requireJson, jsAliasMap, TYPE_ALIAS.TYPE_JS);
                    parseAliases(requireJson, componentAliasMap, TYPE_ALIAS.TYPE_COMPONENT);
            }
        }
	}

	/**
	 * Reads the path object for aliasType and, for each alias, stores the path resolved by
	 * FHFileUtil.getFilePath. An alias whose path resolves empty is skipped. A missing or empty
	 * path object leaves aliasMap unchanged.
	 */
	private void parseAliases(JSONObject jsonObject, Map<String, String> aliasMap, TYPE_ALIAS aliasType) {
		JSONObject pathJson = null;
		switch (aliasType) {
		case TYPE_COMPONENT:
			pathJson = FHJsonUtil.getJSONObject(jsonObject, "componentPaths");
			break;
		case TYPE_CSS:
			pathJson = FHJsonUtil.getJSONObject(jsonObject, "cssPaths");
			break;
		case TYPE_JS:
			pathJson = FHJsonUtil.getJSONObject(jsonObject, "jsPaths");
			break;
		default:
			break;
		}
		if (pathJson != null && pathJson.length() > 0) {
			Iterator<String> it = pathJson.keys();
			while (it.hasNext()) {
				String alias = it.next();
				String fullPath = FHJsonUtil.getString(pathJson, alias);
				String filePath = FHFileUtil.getFilePath(fullPath, mAppId, mContext);
				if (!TextUtils.isEmpty(filePath)) {
					aliasMap.put(alias, filePath);
					if (aliasType == TYPE_ALIAS.TYPE_COMPONENT) {
						// the alias, when present, is the tag name; otherwise the file name
						String tagName = FHFileUtil.getFileName(fullPath);
						if(!TextUtils.isEmpty(alias)){
							tagName = alias;
						}
						// A tag that is already registered is left as it is, so the first
						// registration wins and the file is not read again.
						FHTemplateModule module = FHComponentManager.getInstance().getTemplateInfo(tagName);
						if (module == null) {
							String text = FHFileUtil.readText(filePath, mAppId, mContext);
							// Empty or unreadable text registers no module, but the alias has
							// already been put in aliasMap.
							if(text !=null && text.length() >0){
                                module = new FHTemplateModule(tagName, text, FHFileUtil.getCurrentDir(fullPath), mAppId, mContext);
                                module.fileFullPath = fullPath;
                                // The module is registered under both the full path and the tag
                                // name. For example, componentPaths {"card": "ui/card.html"}
                                // stores card in aliasMap and registers one module under
                                // "ui/card.html" and under "card".
                                FHComponentManager.getInstance().registerTemplate(module.fileFullPath, module);
                                FHComponentManager.getInstance().registerTemplate(tagName, module);
                            }
						}
					}
				}
			}
		}

	}

}
