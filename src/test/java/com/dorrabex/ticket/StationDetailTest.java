/*
 * Checks the station screen against the local TicketServer, reaching it two ways: from a bus's
 * detail screen, and from an intent built like an order's. It checks the station texts, the map
 * with its name mark, and the dial intent. setUp clears the singleton stores, starts the server
 * and plants a GPS fix. show builds each screen and waits for its loading to end before any
 * assertion.
 */
package com.dorrabex.ticket;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static com.dorrabex.ticket.TestSupport.text;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.dorrabex.ticket.activity.SchemeDetailAct;
import com.dorrabex.ticket.activity.StationDetailAct;
import com.dorrabex.ticket.common.IntentKeys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.TicketServer;

/** A station's detail and map, with the phone in Guangzhou (the position the application asks for when it starts). */
@RunWith(RobolectricTestRunner.class)
public class StationDetailTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Runs first so that no store left over from an earlier test's application is reused with
		// this one.
		TestSupport.resetStores();
		TicketServer.start();
		app = RuntimeEnvironment.getApplication();
		// The fix is stamped with the current time and registered as the GPS provider's last known
		// location, so a LocationManager lookup in this test returns these coordinates.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(23.1291);
		fix.setLongitude(113.2644);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	private static StationDetailAct show(Intent intent) throws Exception {
		// setup() drives the screen through create, start and resume. The local is final because
		// the wait below reads it from a lambda.
		final StationDetailAct station = Robolectric.buildActivity(StationDetailAct.class, intent).setup().get();
		// The screen counts as loaded once its progress bar is GONE; waitFor throws after 20 s
		// otherwise.
		TestSupport.waitFor(() -> station.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		return station;
	}

	@Test
	public void stationOfABusShowsWhereItIsAndDialsIt() throws Exception {
		// Reaches the station screen as a user does: the bus screen's start-station row starts it,
		// and the intent is taken from the bus screen's queue of started activities.
		SchemeDetailAct bus = SchemeDetailTest.openBus("270011", "广州", "0011", "深圳");
		bus.findViewById(R.id.cv_start_station).performClick();
		StationDetailAct station = show(shadowOf(bus).getNextStartedActivity());

		assertEquals("省汽车客运站", text(station, R.id.tv_station));
		assertEquals("广州市环市西路", text(station, R.id.tv_address));
		assertEquals("2.4公里", text(station, R.id.tv_distance));
		assertEquals("020-00001001", text(station, R.id.bottom_center_tv));
		// the map is centred on the phone; the station's name marks the station's point
		MapView map = (MapView) station.findViewById(R.id.map_View);
		assertEquals(View.VISIBLE, map.getVisibility());
		// GeoPoint takes microdegrees, so degrees are scaled by 1E6 and truncated to int. The
		// phone's point must project onto the map's centre, with width and height halved by
		// integer division.
		Point phone = map.getProjection().toPixels(new GeoPoint((int) (23.1291 * 1E6), (int) (113.2644 * 1E6)), null);
		assertEquals(new Point(map.getWidth() / 2, map.getHeight() / 2), phone);
		TextView mark = (TextView) map.getChildAt(0);
		assertEquals("省汽车客运站", mark.getText().toString());
		// The mark is placed through MapView.LayoutParams, whose point holds the station's
		// position in microdegrees.
		GeoPoint at = ((MapView.LayoutParams) mark.getLayoutParams()).point;
		assertEquals((int) (23.1496 * 1E6), at.getLatitudeE6());
		assertEquals((int) (113.2590 * 1E6), at.getLongitudeE6());
		// the title's switch draws the station again: still one name mark on the map
		View stationSwitch = station.findViewById(R.id.twoStatusBtn_right);
		// The two buttons sit inside the switch's own container, so they are looked up under
		// twoStatusBtn_right rather than on the activity.
		stationSwitch.findViewById(R.id.btn_right).performClick();
		stationSwitch.findViewById(R.id.btn_left).performClick();
		assertEquals(1, map.getChildCount());

		// Tapping the bottom bar's centre must start a dial intent rather than a call, with the
		// phone text shown above passed unchanged in its tel: URI.
		station.findViewById(R.id.bottom_center_rl).performClick();
		Intent dial = shadowOf(station).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:020-00001001", dial.getDataString());
	}

	@Test
	public void stationOfAnOrderWithoutCoordinatesHidesTheMap() throws Exception {
		// the intent OrderDetailAct builds for an order from 长沙汽车西站 to 天河客运站
		Intent intent = new Intent(app, StationDetailAct.class);
		// The intent carries only codes, no station text. With leftCheckedKey true, the screen
		// must show 长沙汽车西站, the first station of the order.
		intent.putExtra(IntentKeys.spCodeKey, "sp020");
		intent.putExtra(IntentKeys.areaDepotKey, "2002");
		intent.putExtra(IntentKeys.destCodeKey, "0012");
		intent.putExtra(IntentKeys.leftCheckedKey, true);
		StationDetailAct station = show(intent);

		assertEquals("长沙汽车西站", text(station, R.id.tv_station));
		assertEquals("长沙市岳麓区枫林三路", text(station, R.id.tv_address));
		assertEquals("0731-00020002", text(station, R.id.bottom_center_tv));
		// The text fields are filled from the reply even though the map view stays GONE.
		assertEquals(View.GONE, station.findViewById(R.id.map_View).getVisibility());
	}
}
