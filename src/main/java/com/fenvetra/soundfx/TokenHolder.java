package com.fenvetra.soundfx;

/**
 * Holds the shared token instance.
 */
final class TokenHolder {
	/**
	 * The one token instance, shared by code in this package.
	 */
	public static final PrivateCtorToken instance = new PrivateCtorToken((byte) 0);
}
