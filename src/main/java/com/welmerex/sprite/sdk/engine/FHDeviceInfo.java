/*
 * Plain data record of device and app facts with public fields. Nothing here fills or checks them,
 * so unset fields keep Java's defaults of null, 0 and false.
 */
package com.welmerex.sprite.sdk.engine;

import java.util.Collection;

/**
 * The device report the engine posts (FHSDKEngine.postEDN) and App.getVersion reads.
 */
public class FHDeviceInfo {
	public String imei;
	public String imsi;
	public String deviceName;
	/** 1: Android */
	public int osType;
	public String appVersion;
	public String sdkVersion;
	public boolean debugMode;
	/** "<width>*<height>" in px */
	public String resolution;
	public String dpi;
	public String osversion;
	public String appName;
	public String packageName;
	/** 0 none, 1 wifi, 2 mobile */
	public int network;
	public Collection<String> ips;
}
