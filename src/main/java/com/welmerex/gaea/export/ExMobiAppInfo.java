/*
 * A plain data holder whose fields start as empty strings rather than null.
 */
package com.welmerex.gaea.export;

/** An installed gaea (ExMobi) app as its package's config.xml describes it. */
public class ExMobiAppInfo {

	public String appId = "";
	public String appName = "";
	public String version = "";
}
