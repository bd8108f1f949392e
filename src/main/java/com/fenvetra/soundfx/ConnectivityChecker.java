/*
 * Answers from a Context that init stores once, so init has to run before isAvailable is called.
 */
package com.fenvetra.soundfx;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device's active network is connected.
 */
final class ConnectivityChecker {
	private static Context context;

	static void init(Context applicationContext) {
		context = applicationContext;
	}

	static boolean isAvailable() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null, which counts as not connected.
		return (info != null) && info.isConnected();
	}
}
