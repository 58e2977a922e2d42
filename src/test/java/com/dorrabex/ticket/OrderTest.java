/*
 * Tests the booking path from OrderConfirmAct through payment to OrderDetailAct, all against
 * TicketServer. Each test gets a real scheme by running SchemeListTask for tomorrow from 10:00
 * after saving the recent city, station and destination, then builds OrderConfirmAct with that
 * scheme as an intent extra. submit taps the submit area and returns the next screen the activity
 * starts, whose extras carry the created order. The server's paid endpoint then marks that order
 * paid, and userLog saves the provider info that the order detail screen needs. The bare Activity
 * in host is the Context for every store and task call.
 */
package com.dorrabex.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.dorrabex.ticket.TestSupport.text;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrabex.ticket.activity.CustomerListAct;
import com.dorrabex.ticket.activity.MainAct;
import com.dorrabex.ticket.activity.OrderConfirmAct;
import com.dorrabex.ticket.activity.OrderDetailAct;
import com.dorrabex.ticket.activity.PayOrderAct;
import com.dorrabex.ticket.activity.PaySuccessAct;
import com.dorrabex.ticket.common.IntentKeys;
import com.dorrabex.ticket.data.DataHub;
import com.dorrabex.ticket.data.store.PreferenceStore;
import com.dorrabex.ticket.data.store.TicketStore;
import com.dorrabex.ticket.model.City;
import com.dorrabex.ticket.model.Customer;
import com.dorrabex.ticket.model.EndCity;
import com.dorrabex.ticket.model.Order;
import com.dorrabex.ticket.model.Scheme;
import com.dorrabex.ticket.model.SchemeListResult;
import com.dorrabex.ticket.model.Station;
import com.dorrabex.ticket.model.TelPhone;
import com.dorrabex.ticket.task.Callback;
import com.dorrabex.ticket.task.SchemeListTask;
import com.dorrabex.ticket.task.UserLogTask;
import com.dorrabex.ticket.util.DateUtil;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.TicketServer;

/** Placing an order on OrderConfirmAct against the ticket stand-in, and the paid order's detail. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
	/**
	 * Phone used both as the passenger's phone and as the logged-in phone; the SMS check reads
	 * messages sent to it.
	 */
	private static final String PHONE = "13800138000";
	private Activity host;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetStores();
		TicketServer.start();
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void ticketCountStaysWithinItsLimits() throws Exception {
		Scheme scheme = scheme();
		OrderConfirmAct confirm = confirm(scheme);
		// Tapping minus at 1 leaves 1, so the count never drops below one.
		confirm.findViewById(R.id.iv_minus).performClick();
		assertEquals("1", text(confirm, R.id.tv_num));
		// Five adds from 1 would reach 6, but the count stops at 5; at 75.0 a ticket the total is
		// 5 × 75.0 = 375.0.
		for (int i = 0; i < 5; i++) {
			confirm.findViewById(R.id.iv_add).performClick();
		}
		assertEquals("5", text(confirm, R.id.tv_num));
		assertEquals("¥375.0（参考价）", text(confirm, R.id.tv_total));

		// Another start city id gives a lower limit: three adds from 1 would reach 4 but stop at
		// 3.
		scheme.startCity.cityid = "270002";
		confirm = confirm(scheme);
		for (int i = 0; i < 3; i++) {
			confirm.findViewById(R.id.iv_add).performClick();
		}
		assertEquals("3", text(confirm, R.id.tv_num));
	}

	@Test
	public void anUntickedAgreementRefusesTheSubmitTap() throws Exception {
		Scheme scheme = scheme();
		OrderConfirmAct confirm = confirm(scheme);
		// The agreement box starts ticked on a fresh screen.
		CheckBox agree = confirm.findViewById(R.id.cb_select);
		assertTrue(agree.isChecked());
		agree.performClick();
		// Uses tap rather than performClick so an unclickable submit area really ignores it; no
		// toast shows the submit checks never ran.
		tap(confirm.findViewById(R.id.bottom_center_rl));
		assertNull(ShadowToast.getTextOfLatestToast());
		// A newly built confirm screen also comes up unticked, so the box's state carries over to
		// later screens.
		assertFalse(confirm(scheme).<CheckBox>findViewById(R.id.cb_select).isChecked());

		agree.performClick();
		tap(confirm.findViewById(R.id.bottom_center_rl));
		// Ticked again, the submit runs its checks and stops at the missing passenger.
		assertEquals("请添加取票人信息！", ShadowToast.getTextOfLatestToast());

		// unticked again, a passenger picked meanwhile does not lift the refusal
		agree.performClick();
		// Gets a passenger through the activity result the contact row asks for, without building
		// the list screen.
		confirm.findViewById(R.id.ll_add_contact).performClick();
		Customer picked = new Customer();
		picked.name = "李四";
		shadowOf(confirm).receiveResult(shadowOf(confirm).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra(IntentKeys.customerKey, picked));
		assertEquals("李四", text(confirm, R.id.tv_name));
		// Even with a passenger set, the submit area stays unclickable while the box is unticked.
		assertFalse(confirm.findViewById(R.id.bottom_center_rl).isClickable());
	}

	@Test
	public void aPickedPassengerOrdersAndPayOrderActOpensWithTheOrder() throws Exception {
		// Seeds two saved passengers in the JSON form the list screen reads; row 1 is the second
		// one, 李四.
		PreferenceStore.getInstance(host).setCommonCustomers("{\"cusList\":["
				+ "{\"name\":\"张三\",\"idCard\":\"440101199001011234\",\"phone\":\"" + PHONE + "\"},"
				+ "{\"name\":\"李四\",\"idCard\":\"440101198505051234\",\"phone\":\"13900139000\"}]}");
		OrderConfirmAct confirm = confirm(scheme());
		confirm.findViewById(R.id.ll_add_contact).performClick();
		Intent pick = shadowOf(confirm).getNextStartedActivityForResult().intent;
		CustomerListAct list = Robolectric.buildActivity(CustomerListAct.class, pick).setup().get();
		ListView rows = list.findViewById(android.R.id.list);
		// Clicking a row returns that passenger as the result and finishes the list; the stored
		// latest customer becomes that passenger, as the phone check below shows.
		rows.performItemClick(null, 1, 1);
		assertTrue(list.isFinishing());
		shadowOf(confirm).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		assertEquals("李四", text(confirm, R.id.tv_name));
		assertEquals("13900139000", TicketStore.getLatestCustomer(host).phone);

		// Two tickets, so the order total the server returns is 2 × 75.00 = 150.00.
		confirm.findViewById(R.id.iv_add).performClick();
		Intent pay = submit(confirm);
		assertEquals(PayOrderAct.class.getName(), pay.getComponent().getClassName());
		Order order = (Order) pay.getSerializableExtra(IntentKeys.orderKey);
		assertEquals("150.00", order.totalPrice);
		assertEquals("李四", ((Customer) pay.getSerializableExtra(IntentKeys.customerKey)).name);
		// The pay screen also gets the chosen scheme, which is the 12:00 run the search returned.
		assertEquals("12:00", ((Scheme) pay.getSerializableExtra(IntentKeys.selectSchemeKey)).time);
	}

	@Test
	public void aPaidOrderShowsInMyTicketsAndItsDetailSendsTheSmsOnce() throws Exception {
		// A saved customer lets submit pass the passenger check without the list screen.
		TicketStore.saveCustomer(host, customer());
		Order order = (Order) submit(confirm(scheme())).getSerializableExtra(IntentKeys.orderKey);
		// Marks the order paid on the server so the order detail shows a ticket number and
		// password.
		TestSupport.http("http://127.0.0.1:18080/test/paid", "orderId=" + order.orderId);

		// The phone MainAct keeps after the SMS login.
		TelPhone phone = new TelPhone();
		phone.phone = PHONE;
		TicketStore.saveTelPhone(host, phone);
		// The provider info has to be saved before the detail screen reads the service phone
		// number from it.
		userLog();
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		ListView unclaimed = main.findViewById(R.id.list_unclaimed);
		// The list fills in after MainAct loads the orders, so the tap waits for the adapter.
		TestSupport.waitFor(() -> unclaimed.getAdapter() != null);
		unclaimed.performItemClick(null, 0, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(order.orderId, intent.getStringExtra(IntentKeys.orderIdKey));

		OrderDetailAct detail = Robolectric.buildActivity(OrderDetailAct.class, intent).setup().get();
		// The detail content becomes visible only once the order has loaded.
		TestSupport.waitFor(() -> detail.findViewById(R.id.sv_content).getVisibility() == View.VISIBLE);
		assertEquals("完成", text(detail, R.id.tv_orderStauts));
		// The electronic ticket number is eight characters long; the password only has to be
		// non-empty.
		assertEquals(8, text(detail, R.id.tv_ticketNo).length());
		assertFalse(text(detail, R.id.tv_ticketPswd).isEmpty());
		// The notice carries the service phone number, which depends on the provider info that
		// userLog saved.
		assertTrue(text(detail, R.id.tv_important_notice2).contains("020-00001000"));

		// The first tap sends the ticket SMS; the server's SMS log for the phone must then hold
		// the ticket number shown on screen.
		detail.findViewById(R.id.bottom_center_rl).performClick();
		TestSupport.waitFor(() -> "短信已发送，请注意查收！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(TestSupport.http("http://127.0.0.1:18080/test/sms?phone=" + PHONE, null).contains("电子票号" + text(detail, R.id.tv_ticketNo)));
		// A second tap at once is refused with the resend-after-five-minutes notice.
		detail.findViewById(R.id.bottom_center_rl).performClick();
		assertEquals("请在五分钟后重发！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theDetailOpenedAfterPaymentOutlivesTheFinishFlagWhenItRestarts() throws Exception {
		TicketStore.saveCustomer(host, customer());
		Intent pay = submit(confirm(scheme()));
		TestSupport.http("http://127.0.0.1:18080/test/paid", "orderId=" + ((Order) pay.getSerializableExtra(IntentKeys.orderKey)).orderId);
		userLog();
		// PayOrderAct hands its own extras on to PaySuccessAct.
		PaySuccessAct success = Robolectric.buildActivity(PaySuccessAct.class, pay).setup().get();
		// The watch button opens OrderDetailAct, and with that screen set up the key_is_finished
		// flag in the memory cache is TRUE.
		success.findViewById(R.id.btn_watch1).performClick();
		ActivityController<OrderDetailAct> detail = Robolectric.buildActivity(OrderDetailAct.class,
				shadowOf(success).getNextStartedActivity()).setup();
		assertEquals(Boolean.TRUE, DataHub.getMemoryCache().get("key_is_finished"));
		// A restart with the flag set must not finish the detail screen; the flag is reset to
		// FALSE instead.
		detail.pause().stop().restart();
		assertFalse(detail.get().isFinishing());
		assertEquals(Boolean.FALSE, DataHub.getMemoryCache().get("key_is_finished"));
	}

	/** 广州 省汽车客运站 → 深圳 tomorrow at 12:00, filled in as SchemeListAct hands it on to SchemeDetailAct. */
	private Scheme scheme() throws Exception {
		// City, station and destination are saved as recent choices before the task runs, since
		// the task itself is given only a date and a time.
		City city = new City();
		city.cityid = "270011";
		city.cityname = "广州";
		TicketStore.saveRecentCity(host, city);
		Station station = new Station();
		station.cityid = "270011";
		station.stcode = "0011";
		station.spcode = "sp001";
		station.stname = "省汽车客运站";
		TicketStore.saveRecentStation(host, station);
		EndCity end = new EndCity();
		end.cityName = "深圳";
		TicketStore.saveRecentEndCity(host, end);
		// One-element array so the anonymous callback can hand its result out.
		final SchemeListResult[] got = new SchemeListResult[1];
		SchemeListTask task = new SchemeListTask(host);
		task.setCallback(new Callback<SchemeListResult>() {
			public void onStart() {
			}

			public void onResult(SchemeListResult result) {
				got[0] = result;
			}
		});
		// Waits up to 30 seconds for the background work, then idles the main looper so onResult
		// runs and fills got.
		task.execute(DateUtil.addDays(DateUtil.getToday(), 1), "10:00").get(30, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		// Takes the first scheme the server lists and sets on it the start, station, destination
		// and date that the list screen would set.
		Scheme scheme = got[0].schemes.get(0);
		scheme.startCity = city;
		scheme.startStation = station;
		scheme.endCity = end;
		scheme.selectDate = DateUtil.addDays(DateUtil.getToday(), 1);
		return scheme;
	}

	/** Runs UserLogTask as MainAct starts it; OrderDetailAct reads the SP info it saves. */
	private void userLog() throws Exception {
		// The task runs in the background; polling for the sp001 record waits until it has saved.
		new UserLogTask(host).execute(PHONE);
		TestSupport.waitFor(() -> TicketStore.findSpInfo(host, "sp001") != null);
	}

	private static Customer customer() {
		Customer customer = new Customer();
		customer.name = "张三";
		customer.phone = PHONE;
		customer.idCard = "440101199001011234";
		return customer;
	}

	private static OrderConfirmAct confirm(Scheme scheme) {
		Intent intent = new Intent().putExtra(IntentKeys.selectSchemeKey, scheme);
		return Robolectric.buildActivity(OrderConfirmAct.class, intent).setup().get();
	}

	/** Taps 提交订单 and returns what the screen starts once the stand-in answers. */
	private static Intent submit(OrderConfirmAct confirm) throws Exception {
		shadowOf(confirm).clearNextStartedActivities(); // the passenger list started before stays on the list otherwise
		confirm.findViewById(R.id.bottom_center_rl).performClick();
		// Peeks so the intent stays queued for the get below.
		TestSupport.waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
		return shadowOf(confirm).getNextStartedActivity();
	}

	/** A finger's tap: unlike performClick, it goes nowhere on a view that isn't clickable. */
	private static void tap(View view) {
		// Down and up at the same moment and at point (1,1) only make a click if the view accepts
		// touches; idling then runs any click work posted to the looper.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
