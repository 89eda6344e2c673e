// Stand-in for the gaea engine's page response handler, which renders the answer of a page request
// into its window. The engine's renderer is not available: it holds what it was made with.
package com.welmerex.gaea.client.html.view;

public class ResponseHandler {

	public final Object owner;

	public ResponseHandler(Object owner) {
		this.owner = owner;
	}
}
