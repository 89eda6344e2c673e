/*
 * Carries a single string id as a public field.
 */
package com.welmerex.mobileark.model.workcircle;

public class CirclePushEvent {
	
	public String id;

}
