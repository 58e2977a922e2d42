/*
 * Drives the query form's pickers and the bus list against the local TicketServer. No activity
 * starts another on its own here: each click queues an intent for a result, follow builds the
 * asked-for screen from that intent after checking its class and request code, and back hands the
 * finished screen's result code and data to its caller. setUp waits for the form's first station,
 * so the server's first reply has arrived before any test. Helpers read grid labels by building
 * each cell afresh, and they turn calendar cells and index letters into touch coordinates from
 * view sizes.
 */
package com.dorrabex.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.dorrabex.ticket.TestSupport.text;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.util.MonthDisplayHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrabex.ticket.activity.EndCityAct;
import com.dorrabex.ticket.activity.EndStationAct;
import com.dorrabex.ticket.activity.MainAct;
import com.dorrabex.ticket.activity.SchemeListAct;
import com.dorrabex.ticket.activity.SchemeListAdapter;
import com.dorrabex.ticket.activity.SelectDateAct;
import com.dorrabex.ticket.activity.StartCityAct;
import com.dorrabex.ticket.activity.StartStationAct;
import com.dorrabex.ticket.activity.StartTimeAct;
import com.dorrabex.ticket.common.IntentKeys;
import com.dorrabex.ticket.data.store.TicketStore;
import com.dorrabex.ticket.model.City;
import com.dorrabex.ticket.model.EndCity;
import com.dorrabex.ticket.model.Scheme;
import com.dorrabex.ticket.model.Station;
import com.dorrabex.ticket.task.SchemeListTask;
import com.dorrabex.ticket.util.DateUtil;
import com.dorrabex.ticket.view.calendar.CalendarLayout;
import com.dorrabex.ticket.view.calendar.CalendarView;
import com.dorrabex.ticket.view.calendar.DayCell;
import com.dorrabex.ticket.view.indexListView.IndexListAdapter;
import com.dorrabex.ticket.view.indexListView.IndexListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import standin.TicketServer;

/** The query form's pickers and the list of buses, each started from MainAct's form as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class TripSearchTest {
	/**
	 * The form screen shared by every step of a test; setUp builds a new one for each test.
	 */
	private MainAct main;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetStores();
		TicketServer.start();
		// The first station text appears only after the form's server reply, so waiting on it
		// keeps every test from racing that load.
		main = Robolectric.buildActivity(MainAct.class).setup().get();
		// the form's first station comes from the server (广州 → its first station)
		TestSupport.waitFor(() -> "省汽车客运站".equals(text(main, R.id.cv_start_station)));
	}

	@Test
	public void departureCityIsShownOnTheFormAndLeadsTheRecentOnes() throws Exception {
		main.findViewById(R.id.cv_start_city).performClick();
		// Request code 1 belongs to the start-city picker; 3, 2, 4 and 5 below are those of the
		// start-station, destination, date and list screens.
		Step<StartCityAct> cities = follow(main, StartCityAct.class, 1);
		AdapterView<?> hot = cities.act.findViewById(R.id.gv_hot_cities);
		// The hot grid gets its adapter only after its data loads, and labels() gives an empty
		// list until then.
		TestSupport.waitFor(() -> hot.getAdapter() != null);
		// Before any pick, the recent grid already lists the form's starting city.
		assertEquals(Arrays.asList("广州"), labels(cities.act.findViewById(R.id.gv_recent_cities)));
		pick(hot, "深圳");
		back(cities, main);

		assertEquals("深圳", text(main, R.id.cv_start_city));
		// Choosing a new city makes the form load that city's first station, so the test waits for
		// it.
		TestSupport.waitFor(() -> "罗湖汽车站".equals(text(main, R.id.cv_start_station)));
		main.findViewById(R.id.cv_start_city).performClick();
		cities = follow(main, StartCityAct.class, 1);
		assertEquals(Arrays.asList("深圳", "广州"), labels(cities.act.findViewById(R.id.gv_recent_cities)));
		assertOnlyFirstHighlighted(cities.act.findViewById(R.id.gv_recent_cities));
	}

	@Test
	public void departureStationOfTheCityWithItsAllStationsEntry() throws Exception {
		main.findViewById(R.id.cv_start_station).performClick();
		// The picker is built from the form's own intent, so it shows the stations of the city
		// currently on the form.
		Step<StartStationAct> stations = follow(main, StartStationAct.class, 3);
		AdapterView<?> all = stations.act.findViewById(R.id.gv_1);
		TestSupport.waitFor(() -> all.getAdapter() != null);
		// Only a city with the all-stations entry shows 全部站点, and always in the first cell.
		assertEquals(Arrays.asList("全部站点", "省汽车客运站", "天河客运站"), labels(all));
		pick(all, "天河客运站");
		back(stations, main);
		assertEquals("天河客运站", text(main, R.id.cv_start_station));
		main.findViewById(R.id.cv_start_station).performClick();
		stations = follow(main, StartStationAct.class, 3);
		assertOnlyFirstHighlighted(stations.act.findViewById(R.id.gv_recent_station));
	}

	@Test
	public void destinationFromTheListByIndexLetterAndBySearch() throws Exception {
		Step<EndCityAct> ends = openDestinations();
		ViewGroup index = ends.act.findViewById(R.id.list);
		// The index view stacks its children: child 0 is the list of rows and child 1 is the
		// letter strip.
		ListView rows = (ListView) index.getChildAt(0);
		// the list: recent cities, hot cities, then one row per initial
		pick(cityGrid(rows, 1), "佛山");
		back(ends, main);
		assertEquals("佛山", text(main, R.id.cv_end_city));

		ends = openDestinations();
		index = ends.act.findViewById(R.id.list);
		rows = (ListView) index.getChildAt(0);
		// touchLetter scans the list for the J row and touches the matching slice of the strip;
		// idling then lets the list's jump take effect before its top row is read.
		touchLetter(index.getChildAt(1), rows, "J");
		shadowOf(Looper.getMainLooper()).idle();
		View top = rows.getChildAt(0);
		assertEquals("J", ((TextView) top.findViewById(R.id.underlineView)).getText().toString());
		// Picking inside the row's own city grid returns that city just as the hot grid does.
		pick((AdapterView<?>) top.findViewById(R.id.cities), "江门");
		back(ends, main);
		assertEquals("江门", text(main, R.id.cv_end_city));

		ends = openDestinations();
		ListView found = ends.act.findViewById(R.id.list_search);
		EditText search = ends.act.findViewById(R.id.et_search);
		// Each setText fires the search. An empty answer still shows the result list, with zero
		// rows.
		search.setText("qqqq");
		assertEquals(View.VISIBLE, found.getVisibility());
		assertEquals(0, found.getAdapter().getCount());
		search.setText("zh");
		// The lowercase initials zh find 珠海 in the result list, which is itself picked like a
		// grid.
		pick(found, "珠海");
		back(ends, main);
		assertEquals("珠海", text(main, R.id.cv_end_city));
	}

	@Test
	public void jiangmenTakesADestinationStation() throws Exception {
		main.findViewById(R.id.cv_start_city).performClick();
		Step<StartCityAct> cities = follow(main, StartCityAct.class, 1);
		AdapterView<?> hot = cities.act.findViewById(R.id.gv_hot_cities);
		TestSupport.waitFor(() -> hot.getAdapter() != null);
		pick(hot, "江门");
		back(cities, main);
		// The form loads the new city's first station; the destination goes back to its
		// placeholder 到达站点.
		TestSupport.waitFor(() -> "江门汽车总站".equals(text(main, R.id.cv_start_station)));
		assertEquals("到达站点", text(main, R.id.cv_end_city));
		// a city without allflag has no all-stations entry
		main.findViewById(R.id.cv_start_station).performClick();
		Step<StartStationAct> stations = follow(main, StartStationAct.class, 3);
		assertEquals(Arrays.asList("江门汽车总站"), labels(stations.act.findViewById(R.id.gv_1)));
		// Leaves without setting a result; the queued intent is not followed, so the form keeps
		// its station.
		stations.act.onBackPressed();

		main.findViewById(R.id.cv_end_city).performClick();
		Step<EndCityAct> ends = follow(main, EndCityAct.class, 2);
		AdapterView<?> destCities = ends.act.findViewById(R.id.gv_1);
		TestSupport.waitFor(() -> destCities.getAdapter() != null);
		pick(destCities, "广州");
		// The destination city screen starts the station screen itself with request code 1. The
		// station's result goes to the city screen first, which must then finish for back to pass
		// the pick on to the form.
		Step<EndStationAct> destStations = follow(ends.act, EndStationAct.class, 1);
		AdapterView<?> all = destStations.act.findViewById(R.id.gv_1);
		TestSupport.waitFor(() -> all.getAdapter() != null);
		assertEquals(Arrays.asList("省汽车客运站", "天河客运站"), labels(all));
		pick(all, "天河客运站");
		back(destStations, ends.act);
		back(ends, main);
		assertEquals("天河客运站", text(main, R.id.cv_end_city));
		// Two more routes fill the recent lists: 深圳 then 广州 again, so 广州 ends newest.
		pickEndStation("深圳", "罗湖汽车站");
		pickEndStation("广州", "省汽车客运站");
		assertEquals("省汽车客运站", text(main, R.id.cv_end_city));

		// the picks come back as the recent ones for this start station, the newest first and highlighted
		main.findViewById(R.id.cv_end_city).performClick();
		ends = follow(main, EndCityAct.class, 2);
		AdapterView<?> recent = ends.act.findViewById(R.id.gv_recent_station);
		// Recent destinations are kept per start station and list each city once, newest first.
		assertEquals(Arrays.asList("广州", "深圳"), labels(recent));
		assertOnlyFirstHighlighted(recent);
		pick(recent, "广州");
		// The recent stations of 广州 list the last pick, 省汽车客运站, ahead of the earlier 天河客运站.
		recent = follow(ends.act, EndStationAct.class, 1).act.findViewById(R.id.gv_recent_station);
		assertEquals(Arrays.asList("省汽车客运站", "天河客运站"), labels(recent));
		assertOnlyFirstHighlighted(recent);
	}

	/** 到达站点 → city → station, back to the form. */
	private void pickEndStation(String city, String station) throws Exception {
		main.findViewById(R.id.cv_end_city).performClick();
		Step<EndCityAct> ends = follow(main, EndCityAct.class, 2);
		AdapterView<?> destCities = ends.act.findViewById(R.id.gv_1);
		TestSupport.waitFor(() -> destCities.getAdapter() != null);
		pick(destCities, city);
		Step<EndStationAct> destStations = follow(ends.act, EndStationAct.class, 1);
		AdapterView<?> all = destStations.act.findViewById(R.id.gv_1);
		TestSupport.waitFor(() -> all.getAdapter() != null);
		pick(all, station);
		back(destStations, ends.act);
		back(ends, main);
	}

	@Test
	public void dateInsideThePresaleWindowComesBackAndOneOutsideIsRefused() throws Exception {
		main.findViewById(R.id.cv_start_date).performClick();
		Step<SelectDateAct> dates = follow(main, SelectDateAct.class, 4);
		CalendarLayout calendar = dates.act.findViewById(R.id.ll_calendar);
		// Cells take their size only once drawn, and tapCell reads that size.
		draw(dates.act);
		// Today's grid index, e.g. 11 when the month starts in the third column and today is the
		// 10th.
		int today = todayCell();

		// yesterday, or (when today is the grid's first cell) its last cell, six weeks on
		tapCell(calendar, today > 0 ? today - 1 : 41);
		// An out-of-window day shows this toast and must leave the picker open.
		assertEquals("非预售日期！", ShadowToast.getTextOfLatestToast());
		assertFalse(dates.act.isFinishing());

		// Tomorrow, one cell after today; this picks it and the picker must finish with the date.
		tapCell(calendar, today + 1);
		back(dates, main);
		String tomorrow = DateUtil.addDays(DateUtil.getToday(), 1);
		// The form keeps the raw date string as the view's tag and shows the weekday form as its
		// text.
		assertEquals(tomorrow, main.findViewById(R.id.cv_start_date).getTag());
		assertEquals(DateUtil.formatMonthDayWithWeekday(main, tomorrow), text(main, R.id.cv_start_date));
	}

	@Test
	public void busesOfTheRouteAndDateStepDaysInsideThePresaleWindow() throws Exception {
		// The test takes today plus 9 days as the last presale day, so the list starts one day
		// before it.
		String lastDay = DateUtil.addDays(DateUtil.getToday(), 9);
		String dayBefore = DateUtil.addDays(lastDay, -1);
		Step<SchemeListAct> list = searchOn(dayBefore);
		assertEquals("广州 - 深圳", text(list.act, R.id.tv_leftIcon2));
		assertEquals(Arrays.asList("12:00", "18:40"), times(list.act));

		// The right-hand arrow moves one day ahead and reloads; a second press would pass lastDay,
		// so it is refused with a toast and the date stays.
		list.act.findViewById(R.id.bottom_right_tv).performClick();
		waitForList(list.act);
		assertEquals(DateUtil.formatMonthDayWeekday(list.act, lastDay), text(list.act, R.id.bottom_center_tv));
		assertEquals(Arrays.asList("12:00", "18:40"), times(list.act));
		list.act.findViewById(R.id.bottom_right_tv).performClick();
		assertEquals("超出预售期！", ShadowToast.getTextOfLatestToast());
		assertEquals(DateUtil.formatMonthDayWeekday(list.act, lastDay), text(list.act, R.id.bottom_center_tv));

		// The left-hand arrow steps back a day. Leaving the list then carries that day back to the
		// form's tag.
		list.act.findViewById(R.id.bottom_left_tv).performClick();
		waitForList(list.act);
		assertEquals(DateUtil.formatMonthDayWeekday(list.act, dayBefore), text(list.act, R.id.bottom_center_tv));
		list.act.onBackPressed();
		back(list, main);
		assertEquals(dayBefore, main.findViewById(R.id.cv_start_date).getTag());
	}

	@Test
	public void stationAndTimeOfTheListAreChangedInPlace() throws Exception {
		Step<SchemeListAct> list = searchOn(DateUtil.addDays(DateUtil.getToday(), 1));
		assertEquals("10:00", text(list.act, R.id.cv_start_time));

		list.act.findViewById(R.id.cv_start_station).performClick();
		// The list starts its own station picker with request code 9, and its time picker with 19.
		Step<StartStationAct> stations = follow(list.act, StartStationAct.class, 9);
		pick(stations.act.findViewById(R.id.gv_1), "全部站点");
		back(stations, list.act);
		waitForList(list.act);
		assertEquals("全部站点", text(list.act, R.id.cv_start_station));
		ExpandableListView groups = list.act.findViewById(R.id.expand_list);
		assertEquals(View.VISIBLE, groups.getVisibility());
		// With all stations chosen, the buses are grouped by station in an expandable list shown
		// in place of the flat one.
		assertEquals(Arrays.asList("省汽车客运站", "天河客运站"), groupNames(groups));

		list.act.findViewById(R.id.cv_start_time).performClick();
		Step<StartTimeAct> hours = follow(list.act, StartTimeAct.class, 19);
		AdapterView<?> night = hours.act.findViewById(R.id.gv_night);
		// The click goes to the cell's inner ll view, which holds the hour's click handler, not to
		// the grid's item click.
		cell(night, "19:00").findViewById(R.id.ll).performClick();
		back(hours, list.act);
		waitForList(list.act);
		assertEquals("19:00", text(list.act, R.id.cv_start_time));
		// From 19:00 onwards, only 天河客运站 has buses left.
		assertEquals(Arrays.asList("天河客运站"), groupNames(groups));
	}

	@Test
	public void greyedHoursOfTodayCannotBePicked() throws Exception {
		// 深圳's station sells from 10:00 on the day (preSellTime "1t")
		Station station = TicketStore.getRecentStation(main);
		station.spcode = "sp002";
		TicketStore.saveRecentStation(main, station);
		StartTimeAct hours = Robolectric.buildActivity(StartTimeAct.class,
				new Intent().putExtra(IntentKeys.selectDateKey, DateUtil.getToday())).setup().get();
		AdapterView<?> forenoon = hours.findViewById(R.id.gv_forenoon);
		// Position 4's view is handed back as the convert view for position 0. The click thus
		// reaches a cell rebound from a later hour, and the picker must still stay open.
		View ten = forenoon.getAdapter().getView(4, null, forenoon);
		forenoon.getAdapter().getView(0, ten, forenoon).findViewById(R.id.ll).performClick();
		assertFalse(hours.isFinishing());
	}

	@Test
	public void priceAndTicketHeadersShowWhileAnyBusOfTheListShowsThem() throws Exception {
		Step<SchemeListAct> list = searchOn(DateUtil.addDays(DateUtil.getToday(), 1));
		Scheme priced = new Scheme();
		priced.price = "75.00";
		priced.remaintickets = "10";
		// One row has a price and tickets and the other has neither. The empty row is drawn last,
		// yet both headers on the list screen must remain visible.
		SchemeListAdapter adapter = new SchemeListAdapter(list.act, Arrays.asList(priced, new Scheme()));
		ListView rows = list.act.findViewById(R.id.list);
		adapter.getView(0, null, rows);
		adapter.getView(1, null, rows);
		assertEquals(View.VISIBLE, list.act.findViewById(R.id.child3).getVisibility());
		assertEquals(View.VISIBLE, list.act.findViewById(R.id.child4).getVisibility());
	}

	@Test
	public void routeWithoutBusesSaysSo() throws Exception {
		EndCity changsha = new EndCity();
		changsha.cityName = "长沙";
		// Sets 长沙 as the destination directly in the store, so the search asks for a route with no
		// buses.
		TicketStore.saveRecentEndCity(main, changsha);
		main.findViewById(R.id.bottom_center_rl).performClick();
		Step<SchemeListAct> list = follow(main, SchemeListAct.class, 5);
		TestSupport.waitFor(() -> list.act.findViewById(R.id.ll_noContent).getVisibility() == View.VISIBLE);
		// The empty text names the form's start station.
		assertEquals("省汽车客运站暂无可售班次，请选择其他日期或站点", text(list.act, R.id.tv_noContent));
	}

	@Test
	public void pickedDayOutlivesAMeasurePassAndASwipePicksNoDay() throws Exception {
		main.findViewById(R.id.cv_start_date).performClick();
		Step<SelectDateAct> dates = follow(main, SelectDateAct.class, 4);
		CalendarLayout calendar = dates.act.findViewById(R.id.ll_calendar);
		draw(dates.act);
		int today = todayCell();
		CalendarView month = calendar.getCurrentView();
		int yesterday = today > 0 ? today - 1 : 41;
		// Yesterday is refused, so no day is picked. Forcing a measure pass then checks that the
		// month view keeps its selected cell: after a second tap, the very same object must be
		// selected.
		tapCell(calendar, yesterday);
		month.requestLayout();
		month.measure(MeasureSpec.makeMeasureSpec(month.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(month.getHeight(), MeasureSpec.EXACTLY));
		DayCell picked = month.getSelectedCell();
		tapCell(calendar, yesterday);
		assertSame(picked, month.getSelectedCell());

		// a quick leftward swipe whose finger leaves on tomorrow, a day inside the presale window
		float x = ((today + 1) % 7 + 0.5f) * month.getWidth() / 7;
		float y = ((today + 1) / 7 + 1.5f) * month.getHeight() / 7;
		long start = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			MotionEvent event = MotionEvent.obtain(start, start + 20 * i, actions[i], x + 100 - 50 * i, y, 0);
			calendar.dispatchTouchEvent(event);
			event.recycle();
		}
		assertFalse(dates.act.isFinishing());
	}

	@Test
	public void cityIndexDrawsEmptyKeepsItsLettersWhenRefilledAndIsLetGoOnCancel() {
		IndexListView index = new IndexListView(main);
		List<EndCity> cities = new ArrayList<EndCity>();
		// An empty city list must lay out and draw without failing.
		index.setCities(cities);
		index.setAdapter(new IndexListAdapter(main, cities));
		show(index);

		for (char c = 'a'; c <= 'z'; c++) {
			EndCity city = new EndCity();
			// The letters a to z become both name and pinyin, so the list has 26 rows with one
			// letter each.
			city.cityName = city.cityPinyin = String.valueOf(c);
			cities.add(city);
		}
		index.setCities(cities);
		// Refilling with the same list twice must leave the strip with 26 letters, not 52.
		index.setCities(cities);
		index.setAdapter(new IndexListAdapter(main, cities));
		show(index);
		View strip = index.getChildAt(1);
		TextView hint = (TextView) index.getChildAt(2);
		// 2.5/26 of the strip's height is the centre of the third slice, so the hint shows C.
		touch(strip, MotionEvent.ACTION_DOWN, strip.getWidth() / 2f, 2.5f * strip.getHeight() / 26);
		assertEquals("C", hint.getText().toString());
		// A cancel releases the strip just as a lift would; the setSelection below then moves the
		// list to row 10, letter k.
		touch(strip, MotionEvent.ACTION_CANCEL, strip.getWidth() / 2f, 2.5f * strip.getHeight() / 26);
		// scrolled once the strip is let go, the hint follows the list
		((ListView) index.getChildAt(0)).setSelection(10);
		show(index);
		assertEquals("K", hint.getText().toString());
	}

	@Test
	public void busQueryInACityWithoutAStoredStationAnswersNothing() throws Exception {
		City city = new City();
		city.cityid = "270099";
		city.cityname = "长沙";
		// A city id saved without a station; with an empty second argument, the task's result must
		// be null.
		TicketStore.saveRecentCity(main, city);
		SchemeListTask task = new SchemeListTask(main);
		task.execute(DateUtil.getToday(), "");
		assertNull(task.get(20, TimeUnit.SECONDS));
	}

	// ---- how the screens are joined

	/** A screen started for a result, with the intent that started it. */
	private static final class Step<T extends Activity> {
		/**
		 * The started screen, built from the very intent its caller queued.
		 */
		T act;
		/**
		 * Kept so that back can hand the caller the same intent, and with it the request code the
		 * caller expects.
		 */
		Intent intent;
	}

	/** Starts the screen the caller asked for, as the system would. */
	private static <T extends Activity> Step<T> follow(Activity from, Class<T> type, int requestCode) {
		// Takes the oldest queued start-for-result off the caller's queue; a later follow sees the
		// next one.
		IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(type.getName(), next.intent.getComponent().getClassName());
		assertEquals(requestCode, next.requestCode);
		Step<T> step = new Step<T>();
		step.intent = next.intent;
		// The screen is built from the queued intent, so it receives every extra its caller put
		// in.
		step.act = Robolectric.buildActivity(type, next.intent).setup().get();
		return step;
	}

	/** Hands the finished screen's result to its caller. */
	private static void back(Step<?> step, Activity caller) {
		// Fails unless the screen has already finished itself; only then are its result code and
		// data final.
		assertTrue(step.act.isFinishing());
		shadowOf(caller).receiveResult(step.intent, shadowOf(step.act).getResultCode(), shadowOf(step.act).getResultIntent());
	}

	private Step<EndCityAct> openDestinations() throws Exception {
		main.findViewById(R.id.cv_end_city).performClick();
		Step<EndCityAct> ends = follow(main, EndCityAct.class, 2);
		// The destination screen counts as loaded when its content becomes visible.
		TestSupport.waitFor(() -> ends.act.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
		return ends;
	}

	/** The form holds date (as SelectDateAct returns it), then 查车票 opens the list. */
	private Step<SchemeListAct> searchOn(String date) throws Exception {
		main.findViewById(R.id.cv_start_date).performClick();
		IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
		// Returns the date straight to the form, as SelectDateAct would with RESULT_OK, without
		// opening the picker.
		shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(IntentKeys.selectDateKey, date));
		main.findViewById(R.id.bottom_center_rl).performClick();
		Step<SchemeListAct> list = follow(main, SchemeListAct.class, 5);
		// The list must receive the date the form holds, unchanged.
		assertEquals(date, list.intent.getStringExtra(IntentKeys.selectDateKey));
		waitForList(list.act);
		return list;
	}

	private static void waitForList(SchemeListAct act) throws Exception {
		// Waits for any state of the progress bar other than VISIBLE, so GONE and INVISIBLE both
		// end the wait.
		TestSupport.waitFor(() -> act.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
	}

	// ---- what the user sees and taps

	/** Only a recent grid's first cell has the blue label, also after the grid hands its view to a later cell. */
	private static void assertOnlyFirstHighlighted(AdapterView<?> grid) {
		// Position 1 is built by recycling position 0's view, so the adapter must clear the
		// highlight it set, not just leave it.
		View first = grid.getAdapter().getView(0, null, grid);
		assertNotNull(first.findViewById(R.id.tv).getBackground());
		assertNull(grid.getAdapter().getView(1, first, grid).findViewById(R.id.tv).getBackground());
	}

	private static View cell(AdapterView<?> grid, String label) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each cell is built afresh with a null convert view, so a view recycled earlier
			// cannot mislead the label check.
			View cell = grid.getAdapter().getView(i, null, grid);
			if (label.equals(((TextView) cell.findViewById(R.id.tv)).getText().toString())) {
				return cell;
			}
		}
		// The failure lists every label of the grid, to show what the grid did contain.
		throw new AssertionError(label + " not in " + labels(grid));
	}

	private static void pick(AdapterView<?> grid, String label) {
		View cell = cell(grid, label);
		// The position is the first cell with this label; performItemClick then calls the grid's
		// item listener as a tap would.
		int position = labels(grid).indexOf(label);
		grid.performItemClick(cell, position, grid.getAdapter().getItemId(position));
	}

	private static List<String> labels(AdapterView<?> grid) {
		List<String> labels = new ArrayList<String>();
		// The null check runs on each pass, so a grid still without an adapter gives an empty
		// list.
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			labels.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv)).getText().toString());
		}
		return labels;
	}

	private static AdapterView<?> cityGrid(ListView rows, int row) {
		// Builds the row's own view, whose cities child is a grid in its own right.
		View view = rows.getAdapter().getView(row, null, rows);
		return (AdapterView<?>) view.findViewById(R.id.cities);
	}

	private static List<String> times(SchemeListAct act) {
		ListView list = act.findViewById(R.id.list);
		List<String> times = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// child1 holds each bus row's departure time.
			times.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.child1)).getText().toString());
		}
		return times;
	}

	private static List<String> groupNames(ExpandableListView groups) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < groups.getExpandableListAdapter().getGroupCount(); i++) {
			// Each group's name is the toString of its group object.
			names.add(groups.getExpandableListAdapter().getGroup(i).toString());
		}
		return names;
	}

	/** Draws the screen once, as the device does before the user can touch it. */
	private static void draw(Activity act) {
		View root = act.getWindow().getDecorView();
		// createBitmap fails on a zero width or height, so the decor view must already be laid
		// out.
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** Lays view out at 320 × 480 and draws it, as a window of that size would. */
	private static void show(View view) {
		// Measures exactly, lays out at the origin and draws, so the index and its strip get real
		// sizes to touch.
		view.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY));
		view.layout(0, 0, 320, 480);
		view.draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// The down time and event time are equal and the meta state is 0, which makes a
		// single-point event.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Today's day cell index in the calendar's month grid (0..41). */
	private static int todayCell() {
		Calendar now = Calendar.getInstance();
		// MonthDisplayHelper's offset counts the blank cells before the 1st under the locale's
		// first day of the week; adding day - 1 gives the day's cell index.
		return new MonthDisplayHelper(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.getFirstDayOfWeek())
				.getOffset() + now.get(Calendar.DAY_OF_MONTH) - 1;
	}

	/** A tap on day cell index (0..41, row by row below the weekday labels). */
	private static void tapCell(CalendarLayout calendar, int index) {
		View month = calendar.getCurrentView();
		// Aims at the cell's centre. Rows are a seventh of the month view's height and the first
		// row holds weekday labels, hence 1.5. Index 9 gives x = 2.5·w/7 and y = 2.5·h/7.
		float x = (index % 7 + 0.5f) * month.getWidth() / 7;
		float y = (index / 7 + 1.5f) * month.getHeight() / 7;
		touch(calendar, MotionEvent.ACTION_DOWN, x, y);
		touch(calendar, MotionEvent.ACTION_UP, x, y);
	}

	/** A touch on the index strip at letter's slice; the strip shows one letter per row of the list. */
	private static void touchLetter(View strip, ListView rows, String letter) {
		// The strip is split evenly into one slice per row, so row i's slice centre lies at (i +
		// 0.5)·height/count. For row 3 of 10 on a 500-pixel strip, that is 175.
		int count = rows.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			View title = rows.getAdapter().getView(i, null, rows).findViewById(R.id.underlineView);
			if (letter.equals(((TextView) title).getText().toString())) {
				float y = (i + 0.5f) * strip.getHeight() / count;
				touch(strip, MotionEvent.ACTION_DOWN, strip.getWidth() / 2f, y);
				touch(strip, MotionEvent.ACTION_UP, strip.getWidth() / 2f, y);
				return;
			}
		}
		// No row of the list carries this letter as its title.
		throw new AssertionError("no row " + letter);
	}
}
