package com.dorrabex.ticket;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/** Test helper: the app's stores are process-wide singletons; each Robolectric test gets a new application, so they are dropped first. */
public final class TestSupport {

	public static void resetStores() throws Exception {
		clear("com.dorrabex.ticket.data.store.PreferenceStore", "instance");
		clear("com.dorrabex.ticket.data.db.TicketDbHelper", "instance");
		clear("com.dorrabex.ticket.city.db.CityDatabase", "instance");
		clear("com.dorrabex.ticket.data.memory.MemoryCache", "instance");
		clear("com.dorrabex.ticket.util.LocationHelper", "instance");
		clear("com.mellerex.ad.StatDbHelper", "staticdb");
	}

	/** Runs the main looper until done says so (the app's tasks run on real background threads), at most 20 s. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** A test's own call to a stand-in: POSTs form (UTF-8) when given, else GETs; answers the body as UTF-8 (an error status throws). */
	public static String http(String url, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		if (form != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = connection.getInputStream()) {
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				body.write(buffer, 0, n);
			}
		}
		return body.toString("UTF-8");
	}

	/** The text a TextView on the activity shows. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void clear(String className, String fieldName) throws Exception {
		Field field = Class.forName(className).getDeclaredField(fieldName);
		field.setAccessible(true);
		field.set(null, null);
	}
}
