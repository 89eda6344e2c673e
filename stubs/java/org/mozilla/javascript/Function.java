// Stand-in for the gaea engine's modified Rhino script engine (org.mozilla.javascript): the engine
// is not available, so a script function is whatever Java object implements call(Object[]).
package org.mozilla.javascript;

public interface Function {

	Object call(Object[] args);
}
