// Stand-in for the gaea engine's modified Rhino NativeJson: a script object made from JSON text.
// Without the engine it keeps the text; Context.jsonToString gives it back.
package org.mozilla.javascript;

public class NativeJson extends ScriptableObject {

	private final String json;

	public NativeJson(String json) {
		this.json = json;
	}

	public NativeJson(String json, int flags) {
		this.json = json;
	}

	@Override
	public String getClassName() {
		return "Object";
	}

	@Override
	public String toString() {
		return json;
	}
}
