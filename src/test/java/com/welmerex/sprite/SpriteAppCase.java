/*
 * Base for sprite tests: JUnit makes and removes the temporary folder around each test, and
 * closeApps then clears every opened app from FHApplicationInfoManager.
 */
package com.welmerex.sprite;

import com.welmerex.sprite.sdk.engine.FHApplicationInfoManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** Test base: a temporary folder for the apps a test opens; after each test every app is closed. */
public abstract class SpriteAppCase {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void closeApps() {
		FHApplicationInfoManager.getInstance().clearApp();
	}
}
