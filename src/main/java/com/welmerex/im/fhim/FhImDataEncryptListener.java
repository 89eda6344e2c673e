/*
 * An abstract callback for an encrypt or decrypt job: subclasses get the resulting string or an
 * error text, and the no-argument constructor leaves mTag at 0.
 */
package com.welmerex.im.fhim;

/**
 * Result of encrypting or decrypting IM data. mTag carries a value from the caller to the
 * result (e.g. the read flag of an offline message).
 */
public abstract class FhImDataEncryptListener {

	public int mTag;

	public FhImDataEncryptListener() {
	}

	public FhImDataEncryptListener(int tag) {
		this.mTag = tag;
	}

	public abstract void onFinish(String data);

	public abstract void onFailed(String error);
}
