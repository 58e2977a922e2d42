package com.dorrabex.ticket;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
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

	private static void clear(String className, String fieldName) throws Exception {
		Field field = Class.forName(className).getDeclaredField(fieldName);
		field.setAccessible(true);
		field.set(null, null);
	}
}
