/*
 * Exercises MainAct's ticket tab end to end against TicketServer. bookTomorrow places orders
 * straight through the server's order API, and MainAct is then built and driven through the
 * SMS-code login, through logout from MoreActivity, or through automatic login with a number the
 * server reports for the device. The server's test endpoints are used to read back the sent SMS
 * text and to set or clear that reported number. Parts of the screen that fill in from background
 * work are checked by polling with TestSupport.waitFor.
 */
package com.dorrabex.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrabex.ticket.activity.MainAct;
import com.dorrabex.ticket.activity.MoreActivity;
import com.dorrabex.ticket.activity.OrderDetailAct;
import com.dorrabex.ticket.common.IntentKeys;
import com.dorrabex.ticket.data.store.TicketStore;
import com.dorrabex.ticket.model.TelPhone;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.TicketServer;

/** 我的车票: the SMS login, then the phone's orders (a phone no other test orders for: the stand-in keeps its orders for the whole run). */
@RunWith(RobolectricTestRunner.class)
public class MyTicketsTest {
	/**
	 * Phone for the SMS login and logout tests; the login test expects exactly one order for it.
	 */
	private static final String PHONE = "13600136000";
	/**
	 * Number the server reports as the device's own in the first-start test; that test's finally
	 * block clears it again.
	 */
	private static final String NETWORK_PHONE = "13500135000";
	/**
	 * Base address of TicketServer, used for direct HTTP calls to its order API and test
	 * endpoints.
	 */
	private static final String SERVER = "http://127.0.0.1:18080";

	@Before
	public void setUp() throws Exception {
		TestSupport.resetStores();
		TicketServer.start();
	}

	@Test
	public void smsLoginShowsThePhonesOrdersAndATapOpensOne() throws Exception {
		String orderId = bookTomorrow(PHONE);
		final Activity main = Robolectric.buildActivity(MainAct.class).setup().get();
		// The right header button switches to the ticket tab, which shows the login panel while no
		// phone is stored.
		main.findViewById(R.id.btn_right).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.login).getVisibility());

		EditText phone = (EditText) main.findViewById(R.id.et_phone);
		EditText code = (EditText) main.findViewById(R.id.et_verify_code);
		// A ten-digit number is refused with the wrong-number toast before any code is sent.
		phone.setText("1380013800");
		main.findViewById(R.id.bt_verify_code).performClick();
		assertEquals(main.getString(R.string.login_phonenum_is_wrong), ShadowToast.getTextOfLatestToast());

		phone.setText(PHONE);
		main.findViewById(R.id.bt_verify_code).performClick();
		toast("验证码短信已发送，请及时接收。验证码有效期为60秒，过期请重新获取！");
		// Reads the SMS the server recorded for this phone and takes the first six-digit run in it
		// as the valid code.
		Matcher sms = Pattern.compile("\\d{6}").matcher(TestSupport.http(SERVER + "/test/sms?phone=" + PHONE, null));
		sms.find();
		String right = sms.group();

		View login = main.findViewById(R.id.login_bottom_layout);
		// Chooses a code that cannot match the real one: 111111 if the real code is 000000,
		// otherwise 000000.
		code.setText(right.equals("000000") ? "111111" : "000000");
		login.performClick();
		toast("验证码错误！");
		assertEquals(View.VISIBLE, main.findViewById(R.id.login).getVisibility());

		code.setText(right);
		login.performClick();
		// The order list fills in after a successful login, so the test waits for an adapter with
		// at least one child row.
		final ListView unclaimed = (ListView) main.findViewById(R.id.list_unclaimed);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return unclaimed.getAdapter() != null && unclaimed.getChildCount() > 0;
			}
		});
		assertEquals(View.VISIBLE, main.findViewById(R.id.my_tickets).getVisibility());
		// The single order from bookTomorrow gives a count of 1, shown on the badge and again with
		// the unit label.
		assertEquals("1", ((TextView) main.findViewById(R.id.tv_count)).getText().toString());
		assertEquals("1" + main.getString(R.string.label_count), ((TextView) main.findViewById(R.id.tv_unclaimed_num)).getText().toString());

		assertEquals("广州", ((TextView) unclaimed.getChildAt(0).findViewById(R.id.tv_startCity)).getText().toString());
		// Tapping the first row must start OrderDetailAct carrying the order id the server
		// returned to bookTomorrow.
		unclaimed.performItemClick(unclaimed.getChildAt(0), 0, unclaimed.getItemIdAtPosition(0));
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(OrderDetailAct.class.getName(), detail.getComponent().getClassName());
		assertEquals(orderId, detail.getStringExtra(IntentKeys.orderIdKey));
	}

	/**
	 * Polls until the newest toast has exactly this text, because toasts raised by server replies
	 * appear after the click returns.
	 */
	private static void toast(final String text) throws Exception {
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void logoutFromMoreShowsTheLoginInPlaceOfTheQueryForm() throws Exception {
		TelPhone phone = new TelPhone();
		phone.phone = PHONE;
		Activity main = Robolectric.buildActivity(MainAct.class).setup().get();
		// Stores a phone as if already logged in, so MoreActivity has a login to end.
		TicketStore.saveTelPhone(main, phone);
		main.findViewById(R.id.iv_more).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		Activity more = Robolectric.buildActivity(MoreActivity.class, intent).setup().get();
		more.findViewById(R.id.tv_logout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Hands MoreActivity's result back to MainAct by hand, as the system would on return, so
		// MainAct's onActivityResult runs.
		shadowOf(main).receiveResult(intent, shadowOf(more).getResultCode(), shadowOf(more).getResultIntent());
		assertEquals(View.VISIBLE, main.findViewById(R.id.login).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.main_query).getVisibility());
		assertEquals(Color.parseColor("#FFDBE6F3"), ((TextView) main.findViewById(R.id.tv_right)).getCurrentTextColor());
	}

	/** First start with no stored phone: with no number from the network the login shows; with one, its orders show. */
	@Test
	public void aNumberTheNetworkReportsLogsInOnFirstStart() throws Exception {
		Activity main = Robolectric.buildActivity(MainAct.class).setup().get();
		// An empty task queued behind MainAct's own tasks; waiting on it drains them, and get
		// throws TimeoutException if that takes over 20 seconds.
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... none) {
				return null;
			}
		}.execute().get(20, TimeUnit.SECONDS); // serial executor: MainAct's TelPhoneTask has answered
		// Delivers the finished lookup's posted result to MainAct on the main thread.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.btn_right).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.login).getVisibility());
		// With no number from the network, no phone is stored as logged in.
		assertNull(TicketStore.getTelPhone(main));

		// Tells the server to report NETWORK_PHONE as the device's number; the finally block calls
		// the same endpoint without a phone so later tests see none.
		TestSupport.http(SERVER + "/test/phone?phone=" + NETWORK_PHONE, null);
		try {
			bookTomorrow(NETWORK_PHONE);
			// A fresh MainAct is needed because the first one has already finished its lookup and
			// found no number.
			final Activity next = Robolectric.buildActivity(MainAct.class).setup().get();
			final TextView count = (TextView) next.findViewById(R.id.tv_count);
			// The count turns to 1 once the reported number is stored and its one order is loaded.
			TestSupport.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return "1".equals(count.getText().toString());
				}
			});
			assertEquals(NETWORK_PHONE, TicketStore.getTelPhone(next).phone);
			next.findViewById(R.id.btn_right).performClick();
			assertEquals(View.VISIBLE, next.findViewById(R.id.my_tickets).getVisibility());
			assertEquals(View.GONE, next.findViewById(R.id.login).getVisibility());
			assertEquals(1, ((ListView) next.findViewById(R.id.list_unclaimed)).getAdapter().getCount());
		} finally {
			TestSupport.http(SERVER + "/test/phone", null);
		}
	}

	/** An order for this phone, placed as OrderSubmitTask places it: 省汽车客运站 to 罗湖汽车站 tomorrow at 12:00. */
	private static String bookTomorrow(String phone) throws Exception {
		Calendar tomorrow = Calendar.getInstance();
		// Calendar.add rolls over months and years, so the last day of a month gives the first day
		// of the next.
		tomorrow.add(Calendar.DATE, 1);
		// One ticket, the passenger name URL-encoded as UTF-8, the same phone as order and contact
		// phone, tomorrow's date as yyyyMMdd, and fixed codes for provider, depot, destination and
		// run.
		String form = "method=ticket.genOrder&orderphone=" + phone + "&ticketnum=1&username="
				+ URLEncoder.encode("张三", "UTF-8") + "&idcard=440101199001011234&usercontact=" + phone
				+ "&date=" + new SimpleDateFormat("yyyyMMdd").format(tomorrow.getTime())
				+ "&spcode=sp001&depot=0011&destcode=0201&no=GZ1003";
		JsonObject answer = JsonParser.parseString(TestSupport.http(SERVER + "/jsoniface/api.htm", form)).getAsJsonObject();
		// Error code 00 means success; any other code fails the test here instead of later on a
		// missing order id.
		assertEquals("00", answer.get("errorcode").getAsString());
		return answer.get("orderId").getAsString();
	}
}
