/*
 * Plain holder for one location fix; address and time start as empty text rather than null.
 */
package com.welmerex.mobileark.net.obj;

/**
 * 一次定位结果，由定位服务交给主界面上报。
 */
public class LocationInfo {

	public double latitude;
	public double longitude;
	/** 精度(米) */
	public float radius;
	public String address = "";
	/** 定位时间 yyyy-MM-dd HH:mm:ss */
	public String time = "";
}
