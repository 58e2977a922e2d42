/*
 * Checks three parts of the app's data layer: the recent start cities kept in preferences,
 * destination search over the city database that InitCityTask fills, and JSON reading and writing
 * of a payment reply. Every test starts from cleared singleton stores and a plain Activity that
 * serves only as the Context.
 */
package com.dorrabex.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.dorrabex.ticket.data.DataHub;
import com.dorrabex.ticket.data.db.TicketDbHelper;
import com.dorrabex.ticket.data.store.TicketStore;
import com.dorrabex.ticket.model.City;
import com.dorrabex.ticket.model.EndCity;
import com.dorrabex.ticket.model.PayOrderDto;
import com.dorrabex.ticket.model.Province;
import com.dorrabex.ticket.task.InitCityTask;
import com.mellerex.json.JsonUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreAndCityTest {
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetStores();
		// A bare Activity built through setup(); the stores and the task need it only as a
		// Context.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static City city(String id, String name) {
		City city = new City();
		city.cityid = id;
		city.cityname = name;
		return city;
	}

	@Test
	public void recentStartCitiesComeBackNewestFirstWithoutRepeats() {
		// 广州 is saved again last, so it must move to the front and must not be listed twice.
		TicketStore.saveRecentCity(activity, city("270011", "广州"));
		TicketStore.saveRecentCity(activity, city("270002", "深圳"));
		TicketStore.saveRecentCity(activity, city("270011", "广州"));

		// the call StartCityAct makes to fill its recent cities
		String json = DataHub.getInstance().getPreferenceStore(activity).getRecentStartCities();
		// The stored value is the JSON of a Province, and its citys list holds the recent cities
		// in display order.
		List<City> cities = JsonUtils.fromJson(json, Province.class).citys;
		assertEquals(2, cities.size());
		assertEquals("广州", cities.get(0).cityname);
		assertEquals("深圳", cities.get(1).cityname);
	}

	@Test
	public void destinationSearchAnswersByNameAndInitials() throws Exception {
		InitCityTask task = new InitCityTask(activity);
		task.execute();
		// Waits at most 30 s for the task's result, throwing a TimeoutException past that. Idling
		// the main looper afterwards runs whatever the task posted back to it.
		task.get(30, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();

		// Called only for what it sets up; its result is dropped, and the searches below go
		// through TicketDbHelper's static manager.
		DataHub.getDatabase(activity);
		List<EndCity> byName = TicketDbHelper.getDbManager().searchCities("深圳");
		assertTrue(names(byName).contains("深圳"));
		// Initials match in either case: uppercase SZ here, lowercase ly below. A query that
		// matches nothing gives an empty list, not null.
		List<EndCity> byInitials = TicketDbHelper.getDbManager().searchCities("SZ");
		assertTrue(names(byInitials).contains("深圳"));
		assertTrue(names(TicketDbHelper.getDbManager().searchCities("ly")).contains("临沂"));
		assertTrue(TicketDbHelper.getDbManager().searchCities("qqqq").isEmpty());
	}

	@Test
	public void payReplyReadsDespiteItsHiddenReasonAndBadTextGivesNull() {
		PayOrderDto dto = JsonUtils.fromJson(
				"{\"errorcode\":\"00\",\"orderId\":\"9\",\"status\":\"1\",\"reason\":\"余额不足\"}", PayOrderDto.class);
		assertEquals("余额不足", dto.reason);
		assertEquals("00", dto.errorcode);
		// Text that is not JSON yields null instead of an exception, and toJson writes the reason
		// field back out.
		assertNull(JsonUtils.fromJson("not json", PayOrderDto.class));
		assertTrue(JsonUtils.toJson(dto).contains("余额不足"));
	}

	/**
	 * Joins names with a trailing comma, so 深圳 and 临沂 give "深圳,临沂,". The callers' contains calls
	 * are substring checks, so a longer name that holds the query also passes.
	 */
	private static String names(List<EndCity> cities) {
		StringBuilder all = new StringBuilder();
		for (EndCity city : cities) {
			all.append(city.cityName).append(',');
		}
		return all.toString();
	}
}
