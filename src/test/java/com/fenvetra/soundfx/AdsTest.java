/*
 * Robolectric tests for the interstitial flow. They cover starting an intent or a screen by name
 * behind an ad, pausing the playing track while an ad is up and resuming it through a
 * PLAY_IF_PAUSED service intent when the ad closes, and running the follow-up at once when the ad
 * failed or nothing plays. They also check that the fallback network index steps by one.
 * InterstitialAd in this build loads at once and calls onAdClosed from inside show(), so every ad
 * callback runs synchronously within the call under test.
 */
package com.fenvetra.soundfx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	/**
	 * Static, so Runner instances made by the code under test can record into it; setUp clears it.
	 */
	static final List<String> calls = new ArrayList<>();
	final Application app = RuntimeEnvironment.getApplication();
	Activity activity;

	/** Looked up by name from the package; each runIntent gets the activity. */
	public static class Runner {
		public void runIntent(Activity a) { calls.add("activity"); }
		public void runIntent(Object a) { calls.add("object:" + (a instanceof Activity)); }
	}

	@Before
	public void setUp() {
		// These statics outlive a test, so each test starts with no interstitial and no pending
		// resume.
		AdManager.interstitialManager.interstitial = null;
		InterstitialHelperBase.adContext = null;
		InterstitialHelperBase.resumeAfterAd = false;
		InterstitialHelperBase.pausedItem = null;
		InterstitialHelperBase.waitingToResume = false;
		calls.clear();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void launchIntentShowsTheAdThenStartsTheIntent() {
		Intent intent = new Intent("x");
		ActivityLauncher.launchIntent(activity, intent);
		assertNull(AdManager.interstitialManager.interstitial);
		assertSame(intent, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void launchByNameStartsScreenRunsRunnerOrNothing() {
		ActivityLauncher.launchActivityByName(activity, "Audio110582", "audio");
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Audio110582.class.getName(), started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// Runner is not an Activity, and the two expected calls show that both runIntent overloads
		// run, each given the activity.
		ActivityLauncher.launchActivityByName(activity, "AdsTest$Runner", "runner");
		assertEquals(2, calls.size());
		assertTrue(calls.contains("activity") && calls.contains("object:true"));
		// An unknown name must start nothing and must not throw.
		ActivityLauncher.launchActivityByName(activity, "NoSuchScreen", "none");
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void adPausesTrackAndResumesItOnClose() throws Exception {
		Audio110582 screen = playingScreen();
		AudioService service = screen.audioService;
		AudioItem item = service.getCurrentItem();
		boolean[] filled = new boolean[1];
		InterstitialManager manager = AdManager.interstitialManager;
		InterstitialAdListener real = new InterstitialAdListener(manager);
		manager.interstitial = new InterstitialAd();
		// Wraps the real listener so the helper's statics are checked at the moment of closing,
		// before the real listener runs.
		manager.interstitial.setAdListener(new AdListener() {
			@Override public void onAdClosed() {
				filled[0] = !service.isPlaying() && InterstitialHelperBase.adContext == screen
						&& InterstitialHelperBase.resumeAfterAd && item.equals(InterstitialHelperBase.pausedItem)
						&& InterstitialHelperBase.waitingToResume;
				real.onAdClosed();
			}
		});
		// This marks the ad loaded at once, so the show below has an ad to display.
		manager.interstitial.loadAd();
		// A wrong max is set first, so the 5000 checked later shows that closing the ad reset the
		// bar from the track's 5000 ms duration, which Host gives every tone.
		screen.seekBar.setMax(1);
		// Drops the earlier service starts, so the next one read is the resume request.
		shadowOf(app).clearStartedServices();
		AdManager.showInterstitialFromActivity(screen, () -> calls.add("launched"));
		assertTrue(filled[0]);
		assertEquals(5000, screen.seekBar.getMax());
		assertEquals(List.of("launched"), calls);
		Intent sent = shadowOf(app).getNextStartedService();
		assertEquals("com.fenvetra.soundfx.audio.action.PLAY_IF_PAUSED", sent.getAction());
		// Robolectric only records started services, so the intent is delivered by hand to see
		// playback resume.
		service.onStartCommand(sent, 0, 1);
		assertTrue(service.isPlaying());
	}

	@Test
	public void failedAdRunsLauncherAtOnceAndKeepsPlaying() throws Exception {
		Audio110582 screen = playingScreen();
		AdManager.prepareInterstitial();
		// A failed load is reported through the real listener before the show, so the launcher
		// must run at once.
		new InterstitialAdListener(AdManager.interstitialManager).onAdFailedToLoad(3);
		AdManager.showInterstitialFromActivity(screen, () -> calls.add("launched"));
		assertEquals(List.of("launched"), calls);
		assertTrue(screen.audioService.isPlaying());
	}

	@Test
	public void adWithNothingPlayingSendsNoResume() {
		AdManager.prepareInterstitial();
		// A bare activity plays nothing, so no resume intent may be sent.
		AdManager.showInterstitialFromActivity(activity, () -> calls.add("launched"));
		assertEquals(List.of("launched"), calls);
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void fallbackIndexStepsByOneAndResets() throws Exception {
		// The field is static (read with getInt(null)) and keeps its value between tests, hence
		// the reset first.
		Field index = AdFallbackManager.class.getDeclaredField("currentFallbackIndex");
		index.setAccessible(true);
		AdFallbackManager fallback = new AdFallbackManager();
		fallback.resetFallbackIndex();
		FrameLayout container = new FrameLayout(activity);
		fallback.getNextFallbackNetwork(activity, container);
		fallback.getNextFallbackNetwork(activity, container);
		assertEquals(2, index.getInt(null));
		// A null container must not advance the index.
		fallback.getNextFallbackNetwork(activity, null);
		assertEquals(2, index.getInt(null));
		fallback.resetFallbackIndex();
		assertEquals(0, index.getInt(null));
	}

	private Audio110582 playingScreen() throws Exception {
		Audio110582 screen = Host.launch();
		// Row 1 starts playback; idling the main looper lets queued main-thread work finish before
		// the check.
		shadowOf(screen.getListView()).performItemClick(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.audioService.isPlaying());
		return screen;
	}
}
