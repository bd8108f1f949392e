/*
 * Holds an intent and starts it only when run, so the start can wait, for example as the launcher
 * given to AdManager.showInterstitialFromActivity.
 */
package com.fenvetra.soundfx;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts an intent from an activity when run.
 */
final class IntentLauncher implements Runnable {
	final Activity activity;
	final Intent intent;

	IntentLauncher(Activity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	@Override
	public final void run() {
		activity.startActivity(intent);
	}
}
