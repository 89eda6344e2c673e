// Stand-in for the gaea engine's modified Rhino ScriptableObject: the base of the objects handed
// to page scripts. The engine's fork keeps the page window in glob_ and calls onDestroy on exit.
package org.mozilla.javascript;

import com.welmerex.gaea.client.html.js.JSWindowValue;

public abstract class ScriptableObject {

	public JSWindowValue glob_;

	public String getClassName() {
		return getClass().getSimpleName();
	}

	public void onDestroy() {
	}
}
