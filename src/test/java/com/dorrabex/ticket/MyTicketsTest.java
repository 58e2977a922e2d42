package com.dorrabex.ticket;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrabex.ticket.activity.MainAct;
import com.dorrabex.ticket.activity.OrderDetailAct;
import com.dorrabex.ticket.common.IntentKeys;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.TicketServer;

/** 我的车票: the SMS login, then the phone's orders (a phone no other test orders for: the stand-in keeps its orders for the whole run). */
@RunWith(RobolectricTestRunner.class)
public class MyTicketsTest {
	private static final String PHONE = "13600136000";
	private static final String SERVER = "http://127.0.0.1:18080";

	@Before
	public void setUp() throws Exception {
		TestSupport.resetStores();
		TicketServer.start();
	}

	@Test
	public void smsLoginShowsThePhonesOrdersAndATapOpensOne() throws Exception {
		String orderId = bookTomorrow();
		final Activity main = Robolectric.buildActivity(MainAct.class).setup().get();
		main.findViewById(R.id.btn_right).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.login).getVisibility());

		EditText phone = (EditText) main.findViewById(R.id.et_phone);
		EditText code = (EditText) main.findViewById(R.id.et_verify_code);
		phone.setText("1380013800");
		main.findViewById(R.id.bt_verify_code).performClick();
		assertEquals(main.getString(R.string.login_phonenum_is_wrong), ShadowToast.getTextOfLatestToast());

		phone.setText(PHONE);
		main.findViewById(R.id.bt_verify_code).performClick();
		toast("验证码短信已发送，请及时接收。验证码有效期为60秒，过期请重新获取！");
		Matcher sms = Pattern.compile("\\d{6}").matcher(TestSupport.http(SERVER + "/test/sms?phone=" + PHONE, null));
		sms.find();
		String right = sms.group();

		View login = main.findViewById(R.id.login_bottom_layout);
		code.setText(right.equals("000000") ? "111111" : "000000");
		login.performClick();
		toast("验证码错误！");
		assertEquals(View.VISIBLE, main.findViewById(R.id.login).getVisibility());

		code.setText(right);
		login.performClick();
		final ListView unclaimed = (ListView) main.findViewById(R.id.list_unclaimed);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return unclaimed.getAdapter() != null && unclaimed.getChildCount() > 0;
			}
		});
		assertEquals(View.VISIBLE, main.findViewById(R.id.my_tickets).getVisibility());
		assertEquals("1", ((TextView) main.findViewById(R.id.tv_count)).getText().toString());
		assertEquals("1" + main.getString(R.string.label_count), ((TextView) main.findViewById(R.id.tv_unclaimed_num)).getText().toString());

		assertEquals("广州", ((TextView) unclaimed.getChildAt(0).findViewById(R.id.tv_startCity)).getText().toString());
		unclaimed.performItemClick(unclaimed.getChildAt(0), 0, unclaimed.getItemIdAtPosition(0));
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(OrderDetailAct.class.getName(), detail.getComponent().getClassName());
		assertEquals(orderId, detail.getStringExtra(IntentKeys.orderIdKey));
	}

	private static void toast(final String text) throws Exception {
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** An order for this phone, placed as OrderSubmitTask places it: 省汽车客运站 to 罗湖汽车站 tomorrow at 12:00. */
	private static String bookTomorrow() throws Exception {
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		String form = "method=ticket.genOrder&orderphone=" + PHONE + "&ticketnum=1&username="
				+ URLEncoder.encode("张三", "UTF-8") + "&idcard=440101199001011234&usercontact=" + PHONE
				+ "&date=" + new SimpleDateFormat("yyyyMMdd").format(tomorrow.getTime())
				+ "&spcode=sp001&depot=0011&destcode=0201&no=GZ1003";
		JsonObject answer = JsonParser.parseString(TestSupport.http(SERVER + "/jsoniface/api.htm", form)).getAsJsonObject();
		assertEquals("00", answer.get("errorcode").getAsString());
		return answer.get("orderId").getAsString();
	}
}
