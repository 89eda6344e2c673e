// Stand-in for the gaea engine's script object of a <webview> element.
package com.welmerex.gaea.client.html.js;

public class JSWebviewViewValue extends JSCtrlValue {
}
