package com.fenvetra.soundfx;

/**
 * token object for using as a parameter in a constructor that will restrict object's creation to the calling class
 */
public final class PrivateCtorToken {
	private PrivateCtorToken() {
	}

	/**
	 * Package-private, so only classes in this package can create a token.
	 */
	PrivateCtorToken(byte unused) {
		this();
	}
}
