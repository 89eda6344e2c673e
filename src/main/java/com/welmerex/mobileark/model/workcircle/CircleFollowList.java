/*
 * Wraps a caller-supplied list of WorkGroupinfo in myCircleAll; the constructor stores that
 * reference, so passing null leaves the field null.
 */
package com.welmerex.mobileark.model.workcircle;

import com.welmerex.mos.workgroup.model.WorkGroupinfo;

import java.util.ArrayList;

public class CircleFollowList {
	
	public ArrayList<WorkGroupinfo> myCircleAll = new ArrayList<WorkGroupinfo>();

	public CircleFollowList(ArrayList<WorkGroupinfo> circleFollowListInfos) {
		this.myCircleAll = circleFollowListInfos;
	}

}
