// Stand-in for the gaea engine's script action event (e.g. "script:exitapp").
package com.welmerex.gaea.client.core.action;

public class ScriptEvent {

	public String action;
}
