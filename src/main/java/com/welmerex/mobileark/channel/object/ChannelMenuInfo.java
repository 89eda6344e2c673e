/*
 * Serializable holder of one channel menu entry, with every field kept as a string exactly as
 * received.
 */
package com.welmerex.mobileark.channel.object;

import java.io.Serializable;

/**
 * One menu entry of a channel (QueryChannelRsp "menus").
 */
public class ChannelMenuInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String channelid;
	public String menuid;
	public String parentid;
	public String contentype;
	public String menuinfo;
	public String sequ;
	public String menuname;
	public String originalurl;
}
