/*
 * Tests the analytics agent against a local AnalyticsServer: caching page visits, events and
 * crashes in a file, uploading that file and retrying a failed activation. The agent does its work
 * on the looper of BearingAgent.handler, which idleWorker() drains so that each step completes
 * before the next. received() reads the server's request log, filtered to this device's udid, to
 * see the status each request got. Each test gets a fresh udid and an active Wi-Fi connection.
 */
package us.melretix.bearing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.AnalyticsServer;
import us.melretix.bearing.core.CacheFiles;
import us.melretix.bearing.core.DeviceConfig;
import us.melretix.bearing.core.HttpUtil;

@RunWith(RobolectricTestRunner.class)
public class BearingAgentTest {
	private Activity activity;
	private File cache;

	@Before
	public void setUp() throws Exception {
		AnalyticsServer.start();
		// each test is a new install: its udid comes anew from the device
		DeviceConfig.udid = null;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Gives the agent an active, connected Wi-Fi network.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED));
		cache = CacheFiles.getFile(activity, "bearing_cache_" + activity.getPackageName());
	}

	@Test
	public void pageVisitAndEventAreUploadedThenTheCacheIsRemoved() {
		BearingAgent.onPageResume(activity);
		BearingAgent.trackEvent(activity, "bcxq_bcxq_dp_dd");
		BearingAgent.onPagePause(activity);
		idleWorker();
		// Recording only writes the cache; nothing is uploaded until uploadCache.
		assertTrue(cache.exists());

		BearingAgent.uploadCache(activity);
		idleWorker();
		String upload = received("POST /api/v2/ ");
		// The uploaded body must hold the page record named after the activity class and the
		// event, plus the device block "i", and the server must answer 201.
		assertTrue(upload, upload.contains("|android.app.Activity_apage|") && upload.contains("|bcxq_bcxq_dp_dd|")
				&& upload.contains("\"i\":[") && upload.endsWith(" 201"));
		// After a successful upload the cache file is deleted.
		assertFalse(cache.exists());
	}

	@Test
	public void uploadFromAnUnknownDeviceFailsAndKeepsTheCache() {
		BearingAgent.trackEvent(activity, "wdcp_gd_fx_dd");
		idleWorker();
		BearingAgent.uploadCache(activity);
		idleWorker();
		// The server answers 424 for a device it does not know, and the cache is kept for a later
		// upload.
		assertTrue(received("POST /api/v2/ ").endsWith(" 424"));
		String kept = CacheFiles.read(cache);
		// UploadStatusListener adds the device data for the next upload
		assertTrue(kept, kept.contains("|wdcp_gd_fx_dd|") && kept.contains("\"i\":["));
	}

	@Test
	public void aFailedActivationCheckKeepsRecordingAndIsRetried() {
		// Sets up the server so that the next activation check answers 503, as the next assertion
		// expects.
		HttpUtil.get("https://api.analytics.example/standin/unavailable");
		BearingAgent.onPageResume(activity);
		idleWorker();
		assertTrue(received("GET /api/v2/active ").endsWith(" 503"));
		BearingAgent.trackEvent(activity, "cxjg_cc_dd");
		idleWorker();
		// A failed activation does not stop events from being cached.
		assertTrue(cache.exists());

		BearingAgent.onPageResume(activity);
		idleWorker();
		// The next page resume checks again, and this time it gets 200.
		assertTrue(received("GET /api/v2/active ").endsWith(" 200"));
	}

	@Test
	public void aCrashIsCachedBeforeTheSystemHandlerEndsTheProcess() throws Exception {
		Thread.UncaughtExceptionHandler system = Thread.getDefaultUncaughtExceptionHandler();
		final String[] cached = { null };
		// Records the cache as it is when the default handler is reached; "" means no cache file
		// existed. An array holds the value because the lambda cannot assign a local.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> cached[0] = cache.exists() ? CacheFiles.read(cache) : "");
		try {
			// Installed after the recording handler, so the agent's handler is reached first and
			// passes the crash on to it.
			BearingAgent.setUncaughtHandler(activity);
			// the worker is busy, as with an upload
			BearingAgent.handler.post(() -> {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
				}
			});
			Thread crashing = new Thread(() -> {
				throw new IllegalStateException("crash");
			});
			crashing.start();
			crashing.join();
		} finally {
			// Restores the JVM-wide default handler even if the test fails.
			Thread.setDefaultUncaughtExceptionHandler(system);
		}
		// The cache must already name the exception by the time the default handler runs.
		assertTrue(cached[0], cached[0].contains("java.lang.IllegalStateException"));
	}

	private static void idleWorker() {
		// Runs everything queued on the agent's worker looper.
		shadowOf(BearingAgent.handler.getLooper()).idle();
	}

	/** The stand-in's last line received from this device starting with request. */
	private static String received(String request) {
		String last = "";
		for (String line : HttpUtil.get("https://api.analytics.example/standin/analytics").split("\n")) {
			// Keeps the last matching line, so it reflects the most recent request of that kind
			// from this device.
			if (line.startsWith(request) && line.contains(DeviceConfig.udid)) {
				last = line;
			}
		}
		return last;
	}
}
