package com.welmerex.mos.workgroup;

/**
 * The work group (work circle) module's manager. cleaninit() forgets it before another login.
 */
public class MAWorkGroupManager {

	private static MAWorkGroupManager instance;

	public static synchronized void cleaninit() {
		instance = null;
	}
}
