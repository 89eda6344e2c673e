/*
 * Pairs a start and an end time string with a list of ConcermedInfo entries, which is created
 * empty.
 */
package com.welmerex.mobileark.net.obj;

import java.io.Serializable;
import java.util.ArrayList;

public class NotificationObject implements Serializable {

	public String startTime;
	public String endTime;
	public ArrayList<ConcermedInfo> concermedLists = new ArrayList<ConcermedInfo>();


}
