/*
 * A single public string with no checks or defaults.
 */
package com.welmerex.mobileark.net.obj.workcircle;

/**
 * One choice of the work-circle message filter bar: its label.
 */
public class Filter {

	public String filter;
}
