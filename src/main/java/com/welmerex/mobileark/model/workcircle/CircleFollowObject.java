/*
 * Pairs a WorkGroupinfo with an int type that starts at 0; TYPE_CIRCLE_DELETE gives the value 1
 * for it.
 */
package com.welmerex.mobileark.model.workcircle;

import com.welmerex.mos.workgroup.model.WorkGroupinfo;

public class CircleFollowObject {
	
	public static final int TYPE_CIRCLE_DELETE = 1;
	
	public WorkGroupinfo circleInfo;
	
	public int type = 0;
	
	public CircleFollowObject(WorkGroupinfo circleInfo){
		this.circleInfo = circleInfo;
	}

}
