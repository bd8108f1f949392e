package com.fenvetra.soundfx;

/**
 * Holds the shared token instance.
 */
final class RestrictedTokenHolder {
	/**
	 * The one token instance, shared by code in this package.
	 */
	public static final RestrictedCtorToken instance = new RestrictedCtorToken((byte) 0);
}
