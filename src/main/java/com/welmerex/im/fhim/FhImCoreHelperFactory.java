/*
 * A lazily created, synchronized singleton holding one FhImCoreHelper, so every produce call
 * returns the same helper instance.
 */
package com.welmerex.im.fhim;

import com.welmerex.im.imbase.ImCoreHelper;

/**
 * Gives the IM helper of the app's own IM server (fhim).
 */
public class FhImCoreHelperFactory {

	private static FhImCoreHelperFactory instance;
	private final ImCoreHelper helper = new FhImCoreHelper();

	public static synchronized FhImCoreHelperFactory getInstance() {
		if (instance == null) {
			instance = new FhImCoreHelperFactory();
		}
		return instance;
	}

	public ImCoreHelper produce() {
		return helper;
	}
}
