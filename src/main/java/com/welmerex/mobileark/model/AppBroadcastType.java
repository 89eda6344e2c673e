/*
 * Plain event value whose constructor stores both fields as given; receivers must allow a null
 * apps list.
 */
package com.welmerex.mobileark.model;

import com.welmerex.mobileark.net.obj.AppDataInfo;

import java.util.List;

/**
 * 应用列表变化时通过 EventBus 发出的事件：action 说明变化种类，apps 为变化后的列表(可为空)。
 */
public class AppBroadcastType {

	public String action;
	public List<AppDataInfo> apps;

	public AppBroadcastType(String action, List<AppDataInfo> apps) {
		this.action = action;
		this.apps = apps;
	}
}
