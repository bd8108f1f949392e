/*
 * Sets up the app under Robolectric as a device would. Every tone reports a 5000 ms duration,
 * bindService for the two services returns binders from real service instances, and the manifest's
 * launcher activity is started. launch() does all three, while start() starts another launcher
 * activity and reuses the bindings already registered.
 */
package com.fenvetra.soundfx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Robolectric's host part: media info for the tones, the real services for bindService, and the
 * manifest's launcher activity started.
 */
final class Host {

	static Audio110582 launch() throws Exception {
		// MediaInfo(5000, 0) gives a 5000 ms duration and no preparation delay for any source.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		bind(AudioService.class);
		bind(AudioCacheService.class);
		return start();
	}

	/**
	 * Starts the launcher activity with the services bound so far.
	 */
	static Audio110582 start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, start).setup().get();
		// Runs work the activity posted while starting, such as delivering its service
		// connections.
		shadowOf(Looper.getMainLooper()).idle();
		return (Audio110582)activity;
	}

	static <T extends Service> T bind(Class<T> serviceClass) {
		Application app = RuntimeEnvironment.getApplication();
		T service = Robolectric.buildService(serviceClass).create().get();
		// Any bindService for this class then connects to this instance's binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, serviceClass),
				new ComponentName(app, serviceClass), service.onBind(null));
		return service;
	}
}
