// Stand-in for the gaea engine's modified Rhino NativeArray: a script array held as a Java list.
package org.mozilla.javascript;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NativeArray extends ScriptableObject {

	private final List<Object> items;

	public NativeArray() {
		items = new ArrayList<Object>();
	}

	public NativeArray(Object[] array) {
		items = new ArrayList<Object>(Arrays.asList(array));
	}

	public NativeArray(List list) {
		items = new ArrayList<Object>(list);
	}

	public long getLength() {
		return items.size();
	}

	public Object get(int index) {
		return index >= 0 && index < items.size() ? items.get(index) : null;
	}

	@Override
	public String getClassName() {
		return "Array";
	}
}
