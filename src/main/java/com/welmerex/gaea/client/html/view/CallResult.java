/*
 * Mutable holder for the one reply string passed between the waiting bridge thread and the page
 * script.
 */
package com.welmerex.gaea.client.html.view;

/**
 * The answer of one synchronous bridge call: the page script returns it through onBridgeReturn
 * while the bridge thread waits on this object.
 */
class CallResult {
	String retValue;
}
