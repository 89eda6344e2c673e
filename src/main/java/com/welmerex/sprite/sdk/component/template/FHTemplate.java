/*
 * Hosts a reusable template inside a page by cloning the template module's DOM tree for this
 * element, rendering that clone, and adopting its native view as this view's own. Text, attribute
 * and style changes on the host element are mirrored onto the cloned root and, outside
 * initialisation, reported to the template's script through callJSFun with a trailing flag that is
 * true during init and false afterwards. init runs the script-side created callback at most once
 * per component, then replays the host's current attributes and styles into the script. Layout and
 * update calls are delegated to the cloned root.
 */
package com.welmerex.sprite.sdk.component.template;

import com.welmerex.sprite.sdk.component.ui.FHUIView;
import com.welmerex.sprite.sdk.dom.FHDomObject;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;
import com.welmerex.sprite.sdk.utils.StringUtils;
import com.welmerex.sprite.v8.ParamObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FHTemplate extends FHUIView {

  public FHTemplateModule templateModule;

  public FHTemplate(final FHTemplateModule template, final FHDomObject domObject) {
    super(domObject);
    this.templateModule = template;
    // Each host gets its own deep clone of the module's tree, so instances never share DOM state;
    // the back-link, copied host styles and createView must all happen before sysView is read from
    // the clone's view.
    domObject.templateRoot = template.uiDom.clone(true);
    domObject.templateRoot.templateDom = domObject;
    domObject.templateRoot.getStyles().styles.putAll(domObject.getAllStyle());
    domObject.templateRoot.createView(domObject.pageInstance);
    sysView = domObject.templateRoot.view.sysView;
  }

  @Override
  public void init() {
    super.init();
    FHJScriptInstance scriptInstance = domObject.pageInstance.jsEngine;
    if (domObject == null || domObject.component == null) {
      scriptInstance.newTemplateComponent(domObject).toJSString();
      // The hasCreated flag keeps Bridge.callTemplateCreatedFun from running more than once for
      // the same component, whichever branch reaches it.
      if (domObject.component.hasCreated == false) {
        domObject.component.hasCreated = true;
        int objId = domObject.component.getObjId();
        String str =
            new StringBuilder("Bridge.callTemplateCreatedFun(").append(objId).append(");")
                .toString();
        scriptInstance.executeScript(str, templateModule.fileFullPath);
      }
    } else if (domObject.component.hasCreated == false) {
      domObject.component.hasCreated = true;
      String str =
          new StringBuilder("Bridge.callTemplateCreatedFun(")
              .append(domObject.component.getObjId()).append(");").toString();
      scriptInstance.executeScript(str, templateModule.fileFullPath);
    }



    HashMap<String, String> attribute = domObject.getAttributes();
    Set<Map.Entry<String, String>> entryset = attribute.entrySet();
    // id, class, style and any v- prefixed attribute are not forwarded; every other attribute
    // reaches the script's attrChanged with the init flag set to true.
    for (Map.Entry<String, String> entry : entryset) {
      String key = entry.getKey();
      if (key.equalsIgnoreCase("id") || key.equalsIgnoreCase("class")
          || key.equalsIgnoreCase("style") || key.startsWith("v-")) {
        continue;
      }
      String value = entry.getValue();
      domObject.callJSFun("attrChanged", templateModule.getJSName(), new ParamObject(key),
          new ParamObject(value),new ParamObject(Boolean.valueOf(true)));
    }
    // All host styles are replayed the same way, also flagged as init.
    HashMap<String, String> allStyle = domObject.getAllStyle();
    Set<Map.Entry<String, String>> entrySet2 = allStyle.entrySet();
    for (Map.Entry<String, String> entry : entrySet2) {
      String key = entry.getKey();
      String value = entry.getValue();
      domObject.callJSFun("styleChanged", templateModule.getJSName(), new ParamObject(key),
          new ParamObject(value),new ParamObject(Boolean.valueOf(true)));
    }
  }


  @Override
  public void textChanged(boolean isInit) {
    // The cloned root always receives the new text; the script is only told when the change
    // happens after initialisation.
    if (domObject.templateRoot != null) {
      domObject.templateRoot.setText(domObject.getText());
    }

    if (!isInit)
      domObject.callJSFun("textChanged", templateModule.getJSName(),
          new ParamObject(domObject.getText()));
  }

  @Override
  public void attributeChanged(String key, String value, boolean isInit) {
    if (domObject.templateRoot != null) {
      domObject.templateRoot.setAttribute(key, value);
    }
    if (!isInit) {
      // The value is passed as it is, the same way init sends attribute values.
      domObject.callJSFun("attrChanged", templateModule.getJSName(), new ParamObject(key),
          new ParamObject(value),new ParamObject(Boolean.valueOf(false)));
    }
  }

  /**
   * Escapes quotes, backslash, forward slash and the \b, \f, \n, \r and \t characters with a
   * backslash; for example a"b becomes a\"b, and empty or null input yields null.
   */
  private String string2Json(String value) {
    if (StringUtils.isEmpty(value))
      return null;
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '\'':
          sb.append("\\'");
          break;
        case '\"':
          sb.append("\\\"");
          break;
        case '\\':
          sb.append("\\\\");
          break;
        case '/':
          sb.append("\\/");
          break;
        case '\b':
          sb.append("\\b");
          break;
        case '\f':
          sb.append("\\f");
          break;
        case '\n':
          sb.append("\\n");
          break;
        case '\r':
          sb.append("\\r");
          break;
        case '\t':
          sb.append("\\t");
          break;
        default:
          sb.append(c);
      }
    }
    return sb.toString();
  }

  @Override
  public boolean cssChanged(String key, String value, boolean isInit) {
    if (domObject.templateRoot != null) {
      domObject.templateRoot.setStyle(key, value);
    }
    if (!isInit) {
      domObject.callJSFun("styleChanged", templateModule.getJSName(), new ParamObject(key),
          new ParamObject(value),new ParamObject(Boolean.valueOf(false)));
    }
    // Always returns false.
    return false;
  }

  /**
   * Left empty here because the displayed content is the cloned root's view, created in the
   * constructor.
   */
  @Override
  public void createChildView() {

  }

  @Override
  public void updateChildFrame() {

  }

  @Override
  public void updateChildView() {
    // Delegates to the cloned root's view only when it exists; updateFrame below delegates to the
    // root without that check.
    if (domObject.templateRoot.view != null) {
      domObject.templateRoot.view.updateChildView();
    }
  }

  @Override
  protected boolean canHasOnTouchEvent() {
    return true;
  }

  @Override
  public void update() {
    if (domObject.templateRoot.view != null) {
      domObject.templateRoot.view.update();
    }
  }

  @Override
  public void updateFrame() {
    domObject.templateRoot.updateFrame();
  }


}
