// Stand-in for the gaea engine's event that opens an app.
package com.welmerex.gaea.client.core.event;

public class OpenAppEvent {

	public String appId;
	public boolean animate = true;

	public OpenAppEvent(String appId) {
		this.appId = appId;
	}
}
