/*
 * Runs the ticket app's AsyncTask jobs against a local TicketServer and checks both the results
 * and what the jobs cache. Each test attaches a Recorder callback to a task, starts it, and calls
 * finish(), which blocks until the background work ends and then drains the main looper so the
 * callback fires. The schemes test first seeds TicketStore with a recent city, station and end
 * city before it runs SchemeListTask. Each test starts from stores reset in setUp.
 */
package com.dorrabex.ticket.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;

import com.dorrabex.ticket.TestSupport;
import com.dorrabex.ticket.common.AppConstants;
import com.dorrabex.ticket.data.DataHub;
import com.dorrabex.ticket.data.store.TicketStore;
import com.dorrabex.ticket.model.BaseResult;
import com.dorrabex.ticket.model.City;
import com.dorrabex.ticket.model.EndCity;
import com.dorrabex.ticket.model.Scheme;
import com.dorrabex.ticket.model.SchemeListResult;
import com.dorrabex.ticket.model.Station;
import com.dorrabex.ticket.model.StationsResult;
import com.dorrabex.ticket.task.Callback;
import com.dorrabex.ticket.task.SchemeListTask;
import com.dorrabex.ticket.task.StationsTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.TicketServer;

@RunWith(RobolectricTestRunner.class)
public class TicketServerJobsTest {
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetStores();
		TicketServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Keeps the last result delivered to onResult; onStart needs no action here.
	 */
	private static final class Recorder<T> implements Callback<T> {
		T result;

		public void onStart() {
		}

		public void onResult(T result) {
			this.result = result;
		}
	}

	private static void finish(AsyncTask<?, ?, ?> task) throws Exception {
		// Waits up to 30 seconds for doInBackground and throws if the task takes longer or fails.
		task.get(30, TimeUnit.SECONDS);
		// onPostExecute, and so the callback, is posted to the main looper, which Robolectric runs
		// only when it is idled.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void stationsOfACityArriveAndAreCached() throws Exception {
		Recorder<StationsResult> got = new Recorder<StationsResult>();
		// Asks for the stations of city 270002 and passes false as the task's third argument.
		StationsTask task = new StationsTask(activity, "270002", false);
		task.setCallback(got);
		finish(task.execute());
		StationsResult result = got.result;

		assertEquals(AppConstants.defaultCode, result.errorcode);
		List<String> spcodes = new ArrayList<String>();
		for (Station station : result.stations) {
			assertEquals("270002", station.cityid);
			spcodes.add(station.spcode);
		}
		// The order and the repeated sp002 are checked as the server returned them, so stations
		// are neither sorted nor deduplicated.
		assertEquals(Arrays.asList("sp002", "sp002", "sp010"), spcodes);
		// A successful answer is cached in DataHub's memory cache under the city id.
		assertEquals(result.stations, DataHub.getMemoryCache().get("270002"));
	}

	@Test
	public void schemesOfARouteAndDateFromTheChosenTime() throws Exception {
		City guangzhou = new City();
		guangzhou.cityid = "270011";
		// The task reads its route from the saved recent city, start station and end city, so all
		// three are stored first.
		TicketStore.saveRecentCity(activity, guangzhou);
		Station station = new Station();
		station.cityid = "270011";
		station.stcode = "0011";
		station.spcode = "sp001";
		station.stname = "省汽车客运站";
		TicketStore.saveRecentStation(activity, station);
		EndCity shenzhen = new EndCity();
		shenzhen.cityName = "深圳";
		TicketStore.saveRecentEndCity(activity, shenzhen);
		// Adds 86,400,000 ms (24 hours) to now and formats it as yyyyMMdd, giving tomorrow's date
		// for the query.
		String tomorrow = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + 86400000L));

		Recorder<SchemeListResult> got = new Recorder<SchemeListResult>();
		SchemeListTask task = new SchemeListTask(activity);
		task.setCallback(got);
		// The task's parameters are the date and the time from which departures are wanted.
		finish(task.execute(tomorrow, "10:00"));
		SchemeListResult result = got.result;

		assertEquals(AppConstants.defaultCode, result.errorcode);
		List<String> times = new ArrayList<String>();
		for (Scheme scheme : result.schemes) {
			assertEquals("0011", scheme.depot);
			assertEquals("罗湖汽车站", scheme.destname);
			times.add(scheme.time);
		}
		// Only departures at or after 10:00 come back; here that is 12:00 and 18:40, in that
		// order.
		assertEquals(Arrays.asList("12:00", "18:40"), times);
	}

	@Test
	public void unknownCityIsAFailureThatIsNotCachedAndNoServerIsNull() throws Exception {
		Recorder<StationsResult> got = new Recorder<StationsResult>();
		StationsTask task = new StationsTask(activity, "999999", false);
		task.setCallback(got);
		finish(task.execute());
		StationsResult result = got.result;

		// An unknown city returns an error code that is not the default success code, together
		// with a message.
		assertFalse(AppConstants.defaultCode.equals(result.errorcode));
		assertFalse(result.msg.isEmpty());
		// Failed answers are not cached, so the city can be asked for again later.
		assertNull(DataHub.getMemoryCache().get("999999"));

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "ticket.qrystation");
		// With nothing listening on port 1, requestUrl returns null instead of throwing.
		assertNull(ApiClient.requestUrl(activity, "http://127.0.0.1:1/jsoniface/api.htm", params, BaseResult.class));
	}
}
