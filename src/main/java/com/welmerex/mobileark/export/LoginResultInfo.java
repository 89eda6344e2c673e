/*
 * Immutable value passed to MAEngineManager.setLoginResultInfo and read by MdmAgent.updateConfig.
 * Nulls become empty strings, so readers can call length and equalsIgnoreCase without checks.
 */
package com.welmerex.mobileark.export;

/**
 * What the login reply's policy gives the MDM engine: where its device configuration file is, the
 * file's MD5, and whether the location is to be reported right after start.
 */
public class LoginResultInfo {

	private final String mobileConfigUrl;
	private final String mobileConfigMd5;
	private final boolean immediatelyLocation;

	public LoginResultInfo(String mobileConfigUrl, String mobileConfigMd5,
			boolean immediatelyLocation) {
		// An empty URL makes updateConfig do nothing. An empty MD5 also makes it do nothing when
		// no file is held; when a file is held, the download goes ahead and is not checked.
		this.mobileConfigUrl = mobileConfigUrl == null ? "" : mobileConfigUrl;
		this.mobileConfigMd5 = mobileConfigMd5 == null ? "" : mobileConfigMd5;
		this.immediatelyLocation = immediatelyLocation;
	}

	public String getMobileConfigUrl() {
		return mobileConfigUrl;
	}

	public String getMobileConfigMd5() {
		return mobileConfigMd5;
	}

	public boolean isImmediatelyLocation() {
		return immediatelyLocation;
	}
}
