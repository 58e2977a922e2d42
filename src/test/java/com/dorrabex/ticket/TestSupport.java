package com.dorrabex.ticket;

import java.lang.reflect.Field;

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

	private static void clear(String className, String fieldName) throws Exception {
		Field field = Class.forName(className).getDeclaredField(fieldName);
		field.setAccessible(true);
		field.set(null, null);
	}
}
