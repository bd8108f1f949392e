/*
 * Robolectric tests of the main sound list with AudioService playing. They cover the rows and
 * service bindings at start, which playlist wins between screen and service, the track-info dialog
 * filled first from retriever metadata and later from the track cache, progress ticks and the M:SS
 * format, the blinking time while paused, and PLAY_IF_PAUSED resuming only a matching item. setUp
 * makes AsyncTasks run inline and gives each asset descriptor the key "asset@" plus its offset,
 * which tone() rebuilds so the metadata shadow can match a sound. It also clears the static track
 * cache, so one test's metadata cannot answer another's.
 */
package com.fenvetra.soundfx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	private Audio110582 audio;

	@Before
	public void setUp() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		Audio110582.getTrackCache().clear();
		audio = Host.launch();
	}

	private void tap(int row) {
		// With a null view the list's click listener still runs for that position; idle(0) then
		// runs only what is already due.
		audio.getListView().performItemClick(null, row, row);
		idle(0);
	}

	private static void idle(long ms) {
		// Advances the main looper's clock, running delayed callbacks such as progress ticks that
		// fall due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private DataSource tone(String asset) throws Exception {
		// This builds the same key setUp's transform makes, so metadata added under it reaches the
		// retriever when that asset plays.
		return DataSource.toDataSource("asset@" + audio.getAssets().openFd(asset).getStartOffset());
	}

	private static CharSequence trackInfo() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
	}

	@Test
	public void openListsTheSoundsAndBindsBothServices() {
		assertEquals(3, audio.getListAdapter().getCount());
		assertEquals("Chime", audio.getListAdapter().getItem(1).toString());
		assertTrue(audio.serviceBound && audio.cacheBound);
		assertNotNull(audio.cacheService);
		assertFalse(shadowOf(audio.getListView()).getAnimations().isEmpty());
	}

	@Test
	public void serviceWithoutListTakesOursAndServiceWithOtherListWins() throws Exception {
		AudioService service = audio.audioService;
		assertSame(audio.playlist, service.getPlaylist());
		assertEquals("Beep", service.getCurrentItem().getTitle());
		// The service took this screen's list, so nothing needs reloading.
		assertFalse(audio.listNeedsRefresh);

		service.setPlaylist(new Playlist(Arrays.asList(new AudioItem("Other", "buzz.wav"))));
		// The second screen finds the service holding a different list and shows that one instead.
		Audio110582 second = Host.start();
		assertSame(service.getPlaylist(), second.playlist);
		assertEquals(1, second.getListAdapter().getCount());
		assertEquals("Other", second.getListAdapter().getItem(0).toString());
	}

	@Test
	public void playShowsTitleAndMetadataThenTakesItFromTheCache() throws Exception {
		ShadowMediaMetadataRetriever.addMetadata(tone("chime.wav"), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Ann");
		ShadowMediaMetadataRetriever.addMetadata(tone("chime.wav"), MediaMetadataRetriever.METADATA_KEY_ALBUM, "Tones");
		// Duration is in ms, so 5000 shows as 0:05.
		ShadowMediaMetadataRetriever.addMetadata(tone("chime.wav"), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
		tap(1);
		assertTrue(audio.audioService.isPlaying());
		assertEquals("Chime", audio.audioService.getCurrentItem().getTitle());
		assertEquals("Chime", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Only keys that have a value get a line.
		assertEquals("Artist: Ann\nAlbum: Tones\nDuration: 0:05\n", trackInfo().toString());

		// With the retriever emptied, the same text can only come from the track cache; tapping
		// row 0 first makes the tap on row 1 play Chime again rather than pause it.
		ShadowMediaMetadataRetriever.reset();
		tap(0);
		tap(1);
		assertEquals("Artist: Ann\nAlbum: Tones\nDuration: 0:05\n", trackInfo().toString());
	}

	@Test
	public void metadataFallsBackToAlbumArtistAndIsEmptyWhenTheRetrieverFails() throws Exception {
		// Only the album artist is known, so it fills the artist line.
		ShadowMediaMetadataRetriever.addMetadata(tone("beep.wav"), MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Band");
		tap(0);
		assertEquals("Artist: Band\n", trackInfo().toString());

		// A throwing retriever leaves the message empty and does not stop playback.
		ShadowMediaMetadataRetriever.addException(tone("buzz.wav"), new IllegalArgumentException());
		tap(2);
		assertEquals("", trackInfo().toString());
	}

	@Test
	public void progressMovesEverySecondWhilePlaying() {
		assertEquals("0:00", audio.currentTimeView.getText().toString());
		tap(1);
		// 3100 ms passes the tick at 3000 ms; the max comes from Host's 5000 ms duration.
		idle(3100);
		assertEquals(5000, audio.seekBar.getMax());
		assertTrue(audio.seekBar.getProgress() >= 3000);
		assertEquals("0:03", audio.currentTimeView.getText().toString());
	}

	@Test
	public void timeFormatsAsMinutesAndSeconds() {
		assertEquals("0:00", Audio110582.formatTime(0));
		// 65999 ms is 65 whole seconds, so 1:05; leftover ms are dropped, minutes are not padded,
		// and seconds always have two digits.
		assertEquals("1:05", Audio110582.formatTime(65999));
		assertEquals("12:00", Audio110582.formatTime(720000));
	}

	@Test
	public void tappingThePlayingRowPausesWithBlinkingAndAgainResumes() {
		tap(1);
		idle(3000);
		// A tap on the row that is playing pauses it at about 3 s.
		tap(1);
		assertTrue(audio.audioService.isPaused());
		assertEquals(View.VISIBLE, audio.currentTimeView.getVisibility());
		// While paused, the time view flips visibility every 500 ms.
		idle(500);
		assertEquals(View.INVISIBLE, audio.currentTimeView.getVisibility());
		idle(500);
		assertEquals(View.VISIBLE, audio.currentTimeView.getVisibility());
		idle(500);
		// Resuming stops the blink and leaves the time visible, still showing the 3 s where
		// playback paused.
		tap(1);
		assertTrue(audio.audioService.isPlaying());
		assertEquals(View.VISIBLE, audio.currentTimeView.getVisibility());
		idle(500);
		assertEquals(View.VISIBLE, audio.currentTimeView.getVisibility());
		assertEquals("0:03", audio.currentTimeView.getText().toString());
	}

	@Test
	public void playIfPausedResumesOnlyThePausedItem() {
		tap(1);
		tap(1);
		AudioService service = audio.audioService;
		Intent intent = new Intent("com.fenvetra.soundfx.audio.action.PLAY_IF_PAUSED");
		// Beep is not the paused item, so playback stays paused; the same intent then gets its
		// extra replaced by an equal but new Chime item, which resumes.
		service.onStartCommand(intent.putExtra("com.fenvetra.soundfx.extra.AUDIO_ITEM", new AudioItem("Beep", "beep.wav")), 0, 1);
		assertTrue(service.isPaused());
		service.onStartCommand(intent.putExtra("com.fenvetra.soundfx.extra.AUDIO_ITEM", new AudioItem("Chime", "chime.wav")), 0, 2);
		assertTrue(service.isPlaying());
	}
}
