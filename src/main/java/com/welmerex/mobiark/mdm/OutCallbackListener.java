package com.welmerex.mobiark.mdm;

/** What the app does when the MDM engine orders a wipe. */
public interface OutCallbackListener {

	/** Wipe the user's data. */
	void doSomething();

	/** Wipe the user's data and the server settings too. */
	void doclearIncludeSetting();
}
