/*
 * Checks that a location request through LocationHelper, answered from a last-known GPS fix placed
 * on the shadowed LocationManager, ends up in DataHub's memory cache as one "longitude,latitude"
 * string.
 */
package com.dorrabex.ticket;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.dorrabex.ticket.data.DataHub;
import com.dorrabex.ticket.util.LocationHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.resetStores();
	}

	@Test
	public void requestedPositionIsCachedAsLongitudeCommaLatitude() {
		Context app = RuntimeEnvironment.getApplication();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(23.08);
		fix.setLongitude(113.54);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		LocationHelper.getInstance(app).requestLocation();
		// Drains the main looper so any result requestLocation posts back is handled before the
		// cache is read; with latitude 23.08 and longitude 113.54 the expected entry is
		// "113.54,23.08", longitude first.
		shadowOf(Looper.getMainLooper()).idle();

		// the form StationDetailAct reads as "经度,纬度"
		assertEquals("113.54,23.08", DataHub.getMemoryCache().get("key_cur_location"));
	}
}
