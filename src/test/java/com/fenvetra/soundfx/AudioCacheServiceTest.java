/*
 * Robolectric tests for AudioCacheService, the per-URL record of download state that is saved to
 * and loaded from a cache file and that fetches audio over HTTP. A local HttpServer on a free port
 * answers each path with the path's own name as the body, so a downloaded file's content shows
 * which URL it came from. Robolectric only records startService calls, so pump hands each recorded
 * intent to one live instance per service class until none remain. await polls with pump, so
 * background downloads and the saver and loader services can finish. Results are read from the
 * broadcasts the cache sends.
 */
package com.fenvetra.soundfx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
	/**
	 * P prefixes every action, broadcast and extra name; FROM carries a URL and FILENAME a cache
	 * file name.
	 */
	private static final String P = "com.fenvetra.soundfx.", FROM = P + "extra.FROM_URI", FILENAME = P + "extra.FILENAME";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Keeps one instance per service class, so repeated starts reach the same service, as Android
	 * does.
	 */
	private final Map<String, Service> services = new HashMap<>();
	private HttpServer server;
	/**
	 * Volatile because the server's pool threads write it and the test thread reads it.
	 */
	private volatile String accept;
	private String url;
	private AudioCacheService cache;

	@Before
	public void setUp() throws IOException {
		// Port 0 lets the system pick a free port, and url is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::serve);
		// A pool lets the long slow.wav response run while other requests are answered.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		cache = Robolectric.setupService(AudioCacheService.class);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	// a.mp3 and b.wav are audio, slow.wav trickles, page.html is text/html, missing.mp3 is a 404.
	private void serve(HttpExchange exchange) throws IOException {
		accept = exchange.getRequestHeaders().getFirst("Accept");
		// Drops the leading slash, so "/a.mp3" becomes "a.mp3".
		String name = exchange.getRequestURI().getPath().substring(1);
		boolean slow = name.startsWith("slow");
		byte[] body = name.getBytes();
		exchange.getResponseHeaders().set("Content-Type", name.endsWith(".mp3") ? "audio/mpeg" : name.endsWith(".wav") ? "audio/wav" : "text/html");
		// A length of 0 sends slow.wav chunked with no known size, while the others announce their
		// exact size; missing paths get 404 but still a body.
		exchange.sendResponseHeaders(name.startsWith("missing") ? 404 : 200, slow ? 0 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			// slow.wav writes its name 500 times, 20 ms apart, about 10 s in all, which is long
			// enough to cancel midway; the others write once with no pause.
			for (int i = slow ? 500 : 1; i > 0; i--) {
				out.write(body);
				out.flush();
				Thread.sleep(slow ? 20 : 0);
			}
		} catch (IOException | InterruptedException e) {
		}
	}

	// Runs the services the code under test started, one instance per class, and delivers broadcasts.
	// Robolectric records bindService intents (no action, no extras) as started too: those are skipped.
	@SuppressWarnings("unchecked")
	private void pump() throws Exception {
		// Idling first runs posted main-thread work, which may start more services.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(app).getNextStartedService();
		// These are bindService records; they are skipped and draining goes on.
		if ((intent != null) && (intent.getAction() == null) && (intent.getExtras() == null)) {
			pump();
		} else if (intent != null) {
			Class<? extends Service> c = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			// computeIfAbsent creates a service only on its class's first intent; the recursion
			// stops once no intent is left.
			services.computeIfAbsent(c.getName(), n -> Robolectric.buildService(c).create().get()).onStartCommand(intent, 0, 1);
			pump();
		}
	}

	private void await(BooleanSupplier done) throws Exception {
		// Up to 500 rounds of 10 ms, about 5 s, pumping each time so that completions posted to
		// the main thread get delivered; the assert below fails the test on timeout.
		for (int n = 0; n < 500 && !done.getAsBoolean(); n++) {
			Thread.sleep(10);
			pump();
		}
		assertTrue(done.getAsBoolean());
	}

	private void command(String action, String extra, String value) throws Exception {
		// The extra may be null or empty, which the save and load tests use to reach the default
		// file name.
		cache.onStartCommand(new Intent(P + "AudioCache.action." + action).putExtra(extra, value), 0, 1);
		pump();
	}

	private Intent sent(String action) {
		Intent last = null;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			// The loop keeps overwriting, so the latest broadcast of the action wins, and the
			// result is null if none was sent.
			last = (P + "AudioCache.broadcast." + action).equals(intent.getAction()) ? intent : last;
		}
		return last;
	}

	private List<String> started() {
		List<String> names = new ArrayList<>();
		// pump's getNextStartedService removes what it delivers, so only undelivered starts are
		// listed; the short class name is package-relative, as in ".AudioCacheSaver a.dat".
		for (Intent intent : shadowOf(app).getAllStartedServices()) {
			names.add(intent.getComponent().getShortClassName() + " " + intent.getStringExtra(FILENAME));
		}
		return names;
	}

	@Test
	public void bindingLoadsTheCacheFileAndDestroySavesIt() throws Exception {
		// Host binds a fresh AudioCacheService, and the launched screen binds to it.
		AudioCacheService bound = Host.launch().cacheService;
		pump();
		// The cache file is named after the activity that bound the service.
		assertEquals("Audio110582_cache.dat", sent("LOADED").getStringExtra(FILENAME));
		assertFalse(bound.contains(url));
		bound.setStatus(url, ItemStatus.READY);
		// Destroying starts a save, and pump runs the saver that writes the file.
		bound.onDestroy();
		pump();
		assertTrue(app.getFileStreamPath("Audio110582_cache.dat").exists());
	}

	@Test
	public void saveAndLoadKeepTheMap() throws Exception {
		assertEquals(Service.START_NOT_STICKY, cache.onStartCommand(new Intent(app, AudioCacheService.class), 0, 1));
		cache.setFilePath(url, "/x");
		cache.setDownloaded(url, true);
		cache.setStatusAt(url, 206, ItemStatus.DOWNLOADED);
		cache.setRetryCount(url, 2);
		// A null file name saves to the default, the package name plus _cache.dat.
		command("SAVE_CACHE", FILENAME, null);
		assertEquals("com.fenvetra.soundfx_cache.dat", sent("SAVED").getStringExtra(FILENAME));
		// The flag is changed after saving, so seeing true again after the load shows the entry
		// was replaced from the file.
		cache.setDownloaded(url, false);
		// An empty name also selects the default file.
		command("LOAD_CACHE", FILENAME, "");
		assertEquals("com.fenvetra.soundfx_cache.dat", sent("LOADED").getStringExtra(FILENAME));
		CacheItem item = cache.getItem(url);
		assertEquals("/x 206 2 DOWNLOADED true", item.path + " " + item.httpStatus + " " + item.retryCount + " " + item.status + " " + item.downloaded);
	}

	@Test
	public void repeatedSavesAndLoadsRunOnceAndALoadWaitsForTheSave() throws Exception {
		cache.switchCacheFile("a.dat");
		pump();
		// Two switches to b.dat start a single saver for a.dat, and b.dat's load is not started
		// until that save is run by pump.
		cache.switchCacheFile("b.dat");
		cache.switchCacheFile("b.dat");
		assertEquals(Arrays.asList(".AudioCacheSaver a.dat"), started());
		pump();
		assertEquals("b.dat", sent("LOADED").getStringExtra(FILENAME));
		// Two loads of one file start a single loader.
		cache.loadCache("c.dat");
		cache.loadCache("c.dat");
		assertEquals(Arrays.asList(".AudioCacheLoader c.dat"), started());
	}

	@Test
	public void downloadFetchesTheFileOnce() throws Exception {
		String a = url + "a.mp3";
		// Sent without pump, so QUEUED can be seen before any service runs.
		cache.onStartCommand(new Intent(P + "AudioCache.action.DOWNLOAD").putExtra(FROM, a).putExtra(P + "extra.AUTOPLAY", true), 0, 1);
		assertEquals(ItemStatus.QUEUED, cache.getStatus(a));
		await(() -> sent("DOWNLOADED") != null);
		assertEquals(cache.generatePath(a), sent("DOWNLOADING").getStringExtra(P + "extra.TO_PATH"));
		assertTrue(sent("DOWNLOADED").getBooleanExtra(P + "extra.AUTOPLAY", false));
		// The download request asks for audio only.
		assertEquals("audio/*", accept);
		// The server's body is the path name, so this shows the file holds a.mp3's response.
		assertEquals("a.mp3", new String(Files.readAllBytes(new File(cache.getFilePath(a)).toPath())));
		assertTrue(cache.isDownloaded(a));
		// A second request for a downloaded URL is answered from the cache.
		command("DOWNLOAD", FROM, a);
		assertEquals(a, sent("ALREADY_IN_CACHE").getStringExtra(FROM));
		// With OVERWRITE a service is started again carrying the flag; the intent is only
		// inspected, not run.
		cache.onStartCommand(new Intent(P + "AudioCache.action.DOWNLOAD").putExtra(FROM, a).putExtra(P + "extra.OVERWRITE", true), 0, 1);
		assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra(P + "extra.OVERWRITE", false));
	}

	@Test
	public void htmlAndHttpErrorsGiveError() throws Exception {
		// Each case pairs a file with text the error message must contain: the content type for
		// the HTML page and the status for the missing file.
		for (String[] c : new String[][] {{"page.html", "text/html"}, {"missing.mp3", "404"}}) {
			String uri = url + c[0];
			command("DOWNLOAD", FROM, uri);
			await(() -> cache.getStatus(uri) == ItemStatus.ERROR);
			assertEquals(uri, sent("ERROR").getStringExtra(P + "extra.FILE"));
			assertTrue(sent("ERROR").getStringExtra(P + "extra.ERROR_MESSAGE").contains(c[1]));
		}
	}

	@Test
	public void downloadNeedsANetwork() {
		// With no active network, download() must return false.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(cache.download(url + "a.mp3", false, false));
	}

	@Test
	public void cancelStopsTheDownload() throws Exception {
		String slow = url + "slow.wav";
		command("DOWNLOAD", FROM, slow);
		// slow.wav takes about 10 s, so it is still downloading when cancelled.
		await(() -> cache.getStatus(slow) == ItemStatus.DOWNLOADING);
		cache.cancelDownload(slow);
		await(() -> cache.getStatus(slow) == ItemStatus.CANCELLED);
		assertFalse(new File(cache.getFilePath(slow)).exists());
	}

	@Test
	public void deleteRemovesTheFileAndResetsTheEntry() throws Exception {
		String b = url + "b.wav";
		command("DOWNLOAD", FROM, b);
		await(() -> cache.isDownloaded(b));
		command("DELETE", FROM, b);
		await(() -> sent("DELETED") != null);
		assertFalse(new File(cache.getFilePath(b)).exists());
		assertEquals(ItemStatus.READY, cache.getStatus(b));
		assertFalse(cache.isDownloaded(b));
		// The entry is marked downloaded with no file on disk; DELETE then clears the flag but
		// broadcasts no DELETED.
		cache.setDownloaded(b, true);
		// Clearing the broadcasts keeps the earlier DELETED from being found.
		shadowOf(app).clearBroadcastIntents();
		command("DELETE", FROM, b);
		assertFalse(cache.isDownloaded(b));
		assertNull(sent("DELETED"));
	}

	@Test
	public void statusChangesReachBroadcastAndListenerAcrossALoad() throws Exception {
		List<String> heard = new ArrayList<>();
		cache.setListener((uri, status) -> heard.add(uri + " " + status));
		cache.setStatus("x", ItemStatus.QUEUED);
		// A load between the two changes checks that the listener and the broadcasts keep working
		// after a cache file is loaded.
		command("LOAD_CACHE", FILENAME, "other.dat");
		Intent before = sent("STATUS_CHANGE");
		cache.setStatus("y", ItemStatus.ERROR);
		pump();
		Intent after = sent("STATUS_CHANGE");
		assertEquals(Arrays.asList("x QUEUED", "y ERROR"), heard);
		assertEquals("x QUEUED y ERROR", before.getStringExtra(P + "extra.FILE") + " " + before.getStringExtra(P + "extra.STATUS") + " "
				+ after.getStringExtra(P + "extra.FILE") + " " + after.getStringExtra(P + "extra.STATUS"));
	}
}
