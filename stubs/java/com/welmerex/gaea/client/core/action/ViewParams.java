// Stand-in for the gaea engine's parameters of a view set from markup text.
package com.welmerex.gaea.client.core.action;

public class ViewParams {

	public String content;
	public int type;
	public int left;
	public int top;
	public int width;
	public int height;
}
