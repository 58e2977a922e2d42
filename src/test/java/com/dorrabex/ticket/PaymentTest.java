/*
 * Pays a real order through PayOrderAct under Robolectric. setUp resets the stores, starts
 * TicketServer, builds a bus for tomorrow and a passenger, then runs OrderSubmitTask and polls
 * until its callback delivers the Order. Each test opens the payment screen with those three as
 * extras, picks a way to pay by list position, follows the started intent to the next screen and
 * waits for the dialog or screen that results. server() lets a test change the order's state on
 * the server before paying, and one test points ServerUrls.yxtUrl at an address with no listener.
 */
package com.dorrabex.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrabex.ticket.activity.OrderDetailAct;
import com.dorrabex.ticket.activity.PayByWapBankAct;
import com.dorrabex.ticket.activity.PayByYizhifuAct;
import com.dorrabex.ticket.activity.PayFailAct;
import com.dorrabex.ticket.activity.PayOrderAct;
import com.dorrabex.ticket.activity.PaySuccessAct;
import com.dorrabex.ticket.common.IntentKeys;
import com.dorrabex.ticket.common.ServerUrls;
import com.dorrabex.ticket.model.City;
import com.dorrabex.ticket.model.Customer;
import com.dorrabex.ticket.model.EndCity;
import com.dorrabex.ticket.model.Order;
import com.dorrabex.ticket.model.Scheme;
import com.dorrabex.ticket.model.Station;
import com.dorrabex.ticket.task.Callback;
import com.dorrabex.ticket.task.OrderSubmitTask;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import standin.TicketServer;
import standin.alipay.AlipayApp;

/** Paying an order (PayOrderAct) each way the order offers, to the answer the user sees. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	/**
	 * The bus the order is for; it is passed to the order task and to every payment screen.
	 */
	private Scheme scheme;
	/**
	 * The passenger for the order; the account-pay test expects its phone to be prefilled.
	 */
	private Customer customer;
	/**
	 * Set only by the submit callback, and null until the task answers.
	 */
	private Order order;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetStores();
		TicketServer.start();
		scheme = new Scheme();
		scheme.startCity = new City();
		scheme.startCity.cityid = "270011";
		scheme.startCity.cityname = "广州";
		scheme.startStation = new Station();
		scheme.startStation.stname = "省汽车客运站";
		scheme.startStation.spcode = "sp001";
		scheme.endCity = new EndCity();
		scheme.endCity.cityName = "深圳";
		scheme.spcode = "sp001";
		scheme.depot = "0011";
		scheme.destcode = "0201";
		scheme.destname = "罗湖汽车站";
		scheme.no = "GZ1003";
		scheme.time = "12:00";
		scheme.price = "75.00";
		// 86400000 ms is one day, so the bus always runs tomorrow, formatted as yyyyMMdd.
		scheme.selectDate = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + 86400000L));
		customer = new Customer();
		customer.name = "张三";
		customer.idCard = "440101199001011234";
		customer.phone = "13800138000";

		// the order, placed as OrderConfirmAct places it
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// A bare Activity is enough to host the task; the Order is taken from the callback rather
		// than from any screen.
		OrderSubmitTask task = new OrderSubmitTask(host, scheme);
		task.setCallback(new Callback<Order>() {
			public void onStart() {
			}

			public void onResult(Order result) {
				order = result;
			}
		});
		// execute returns before the answer arrives; without the wait below, tests would open the
		// payment screen with a null order.
		task.execute("2", customer.name, customer.idCard, customer.phone);
		TestSupport.waitFor(() -> order != null);
	}

	private PayOrderAct openPayOrder() {
		Intent intent = new Intent();
		intent.putExtra(IntentKeys.selectSchemeKey, scheme);
		intent.putExtra(IntentKeys.orderKey, order);
		intent.putExtra(IntentKeys.customerKey, customer);
		return Robolectric.buildActivity(PayOrderAct.class, intent).setup().get();
	}

	/** Picks the way to pay at that place in the list and presses 立即支付. */
	private static void pay(PayOrderAct payOrder, int position) {
		// Positions follow the row order the first test checks: 0 is account pay, 1 to 3 open web
		// pages, 4 is the 银联 row and 5 the last 支付宝 row.
		ListView list = (ListView) payOrder.findViewById(R.id.list_pay_type);
		list.performItemClick(null, position, position);
		payOrder.findViewById(R.id.bottom_center_rl).performClick();
	}

	/**
	 * Consumes the next started intent, checks it targets the expected screen, and builds that
	 * screen from the same intent so it gets the same extras.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null before any dialog has shown; String.valueOf turns a null message into the text
		// "null" instead of throwing.
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	private static void waitForDialog(String message) throws Exception {
		// Polls until the latest dialog's message equals the whole text, including its trailing
		// question.
		TestSupport.waitFor(() -> message.equals(dialogMessage()));
	}

	/** A test's own call to the stand-in: POST /test/{what} with orderId. */
	private String server(String what) throws Exception {
		// The reply body is returned as text; server("paid") answers JSON with the ticket codes
		// the success screen must show.
		return TestSupport.http(ServerUrls.yxtUrl + "/test/" + what, "orderId=" + order.orderId);
	}

	@Test
	public void webPagesOpenInTheAppAndBackQueriesTheUnpaidOrder() throws Exception {
		PayOrderAct payOrder = openPayOrder();
		ListView list = (ListView) payOrder.findViewById(R.id.list_pay_type);
		List<String> names = new ArrayList<String>();
		// Reads each row's label through the adapter, trimmed, so the order and the labels are
		// checked together.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			names.add(((TextView) row.findViewById(R.id.tv_pay_type)).getText().toString().trim());
		}
		// sp001's payType "10000,wap10000,95516s,33"
		assertEquals(Arrays.asList("翼支付", "支付宝", "招商银行", "翼支付", "银联", "支付宝"), names);

		// 支付宝 web, 招商银行, 翼支付 WAP
		String[] banks = { "ALIPAY", "CMB", "EPAYACC" };
		PayByWapBankAct wap = null;
		// Every pass reuses the same payment screen; next() consumes that pass's intent, so each
		// bank id is checked against the right row, and only the last web screen is kept.
		for (int i = 0; i < 3; i++) {
			pay(payOrder, i + 1);
			wap = next(payOrder, PayByWapBankAct.class);
			assertEquals(banks[i], wap.getIntent().getStringExtra(IntentKeys.bankIdKey));
		}
		WebView webView = (WebView) wap.findViewById(R.id.wv1);
		// The page loads asynchronously, so the test waits for a URL before matching it.
		TestSupport.waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
		// The \Q and \E quote the configured URL so its dots and question mark are not read as
		// regex; the sign must be lowercase hex.
		assertTrue(shadowOf(webView).getLastLoadedUrl().matches("\\Q" + ServerUrls.wapOrderUrl + "\\E\\?data=.+&sign=[0-9a-f]+"));

		// Pressing back mid-payment asks first instead of leaving, so the screen must not be
		// finishing.
		wap.onBackPressed();
		waitForDialog("支付进行中 返回上一步？");
		assertFalse(wap.isFinishing());
	}

	@Test
	public void yizhifuAccountNeedsAPasswordAndShowsTheServersUnpaidAnswer() throws Exception {
		PayOrderAct payOrder = openPayOrder();
		pay(payOrder, 0);
		PayByYizhifuAct yizhifu = next(payOrder, PayByYizhifuAct.class);
		assertEquals(customer.phone, ((EditText) yizhifu.findViewById(R.id.et_account)).getText().toString());

		// Keeping the latest dialog lets the check below prove that an empty password opened no
		// new dialog.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		yizhifu.findViewById(R.id.btn_sure).performClick();
		assertEquals(yizhifu.getString(R.string.pay_by_yizhifu_need_password), ShadowToast.getTextOfLatestToast());
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

		((EditText) yizhifu.findViewById(R.id.et_pwd)).setText("123456");
		yizhifu.findViewById(R.id.btn_sure).performClick();
		// Nothing marked the order paid, so the server's answer is the unpaid one.
		waitForDialog("订单未支付 返回上一步？");
	}

	@Test
	public void payRequestsTheServerDoesNotAnswerAskToRetry() throws Exception {
		PayOrderAct payOrder = openPayOrder();
		String server = ServerUrls.yxtUrl;
		// yxtUrl is a static field shared by every test, so finally puts it back even when an
		// assertion fails.
		ServerUrls.yxtUrl = "http://127.0.0.1:9"; // nothing listens there
		try {
			pay(payOrder, 1);
			next(payOrder, PayByWapBankAct.class);
			// The web path reports a load failure.
			waitForDialog("加载信息失败，请稍后再试 返回上一步？");

			pay(payOrder, 0);
			PayByYizhifuAct yizhifu = next(payOrder, PayByYizhifuAct.class);
			((EditText) yizhifu.findViewById(R.id.et_pwd)).setText("123456");
			yizhifu.findViewById(R.id.btn_sure).performClick();
			// The account path fails differently, asking the user to retry.
			waitForDialog("支付未成功，请重试！ 返回上一步？");
		} finally {
			ServerUrls.yxtUrl = server;
		}
	}

	@Test
	public void unionPayOffersToInstallItsPlugin() throws Exception {
		PayOrderAct payOrder = openPayOrder();
		// No package is installed for this row, so the screen offers to install one.
		pay(payOrder, 4);
		waitForDialog("银联安全支付控件未被正确安装，检查并重新安装？");
	}

	/** The Alipay app the plugin (payType 33) hands the order to. */
	private static void installAlipay() {
		PackageInfo alipay = new PackageInfo();
		alipay.packageName = "com.eg.android.AlipayGphone";
		// Registers the package with the shadow package manager, so the app's check for it
		// succeeds; tests that skip this call see it as absent.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
	}

	@Test
	public void alipayPluginWithoutTheAlipayAppOffersItsInstall() throws Exception {
		PayOrderAct payOrder = openPayOrder();
		pay(payOrder, 5);
		// Idling lets the dialog and toast that the screen posts appear before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("尚未安装支付宝客户端，是否下载安装？", dialogMessage());
		assertEquals(payOrder.getString(R.string.remote_call_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void countdownEndsInTheTimeout() throws Exception {
		PayOrderAct payOrder = openPayOrder();
		TextView leftTime = (TextView) payOrder.findViewById(R.id.tv_left_time);
		// idleFor advances the main looper's clock and runs timers that fall due; one minute in,
		// the countdown reads 14:xx.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertTrue(leftTime.getText().toString().trim().startsWith("14:"));
		assertTrue(payOrder.findViewById(R.id.bottom_center_rl).isClickable());

		// Another 15 minutes, 16 in all, runs the countdown past zero.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
		assertEquals("00:00", leftTime.getText().toString().trim());
		View payButton = payOrder.findViewById(R.id.bottom_center_rl);
		assertEquals("支付超时", ((TextView) payOrder.findViewById(R.id.bottom_center_tv)).getText().toString());
		assertFalse(payButton.isClickable());
		boolean popup = false;
		// Popup windows are added through the window manager, so finding the rebook button among
		// its views shows the timeout popup is up.
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(payOrder.getWindowManager())).getViews()) {
			popup |= view.findViewById(R.id.btn_rebook) != null;
		}
		assertTrue(popup);
	}

	@Test
	public void paidOrderReachesSuccessWhichOpensTheOrderDetail() throws Exception {
		// Marks the order paid first; the JSON reply holds the codes the success screen is
		// expected to show.
		JsonObject paid = JsonParser.parseString(server("paid")).getAsJsonObject();
		installAlipay();
		AlipayApp.answerNextPay("9000");
		PayOrderAct payOrder = openPayOrder();
		pay(payOrder, 5);
		// The result arrives off the main thread, so the test waits for the next screen's intent
		// before reading it.
		TestSupport.waitFor(() -> shadowOf(payOrder).peekNextStartedActivity() != null);
		PaySuccessAct success = next(payOrder, PaySuccessAct.class);
		assertEquals(order.orderId, ((TextView) success.findViewById(R.id.tv_order_id)).getText().toString());
		String ticketNum = ((TextView) success.findViewById(R.id.tv_ticket_num)).getText().toString();
		String password = ((TextView) success.findViewById(R.id.tv_password)).getText().toString();
		// Shape checks: an 8-digit ticket number and a 6-digit password, then an exact match with
		// the server's values.
		assertTrue(ticketNum.matches("\\d{8}") && password.matches("\\d{6}"));
		assertEquals(paid.get("ticketBarcode").getAsString(), ticketNum);
		assertEquals(paid.get("ticketSign").getAsString(), password);

		success.findViewById(R.id.btn_watch1).performClick();
		Intent detail = shadowOf(success).getNextStartedActivity();
		assertEquals(OrderDetailAct.class.getName(), detail.getComponent().getClassName());
		// The detail screen is told which order to open through the order-id extra.
		assertEquals(order.orderId, detail.getStringExtra(IntentKeys.orderIdKey));
	}

	@Test
	public void successWithoutItsExtrasShowsTheGeneralTipAndOpensTheDetail() {
		// Built with an empty intent, so the screen must cope without its extras.
		PaySuccessAct success = Robolectric.buildActivity(PaySuccessAct.class, new Intent()).setup().get();
		assertTrue(((TextView) success.findViewById(R.id.tv_success_tip)).getText().toString().startsWith("请提前1小时"));
		success.findViewById(R.id.btn_watch1).performClick();
		assertEquals(OrderDetailAct.class.getName(), shadowOf(success).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void paidButCancelledOrderShowsTheBuyFailure() throws Exception {
		// The order is paid and then cancelled on the server before payment starts, and no pay
		// answer is queued this time.
		server("paid");
		server("cancel");
		installAlipay();
		PayOrderAct payOrder = openPayOrder();
		pay(payOrder, 5);
		TestSupport.waitFor(() -> shadowOf(payOrder).peekNextStartedActivity() != null);
		PayFailAct fail = next(payOrder, PayFailAct.class);
		assertEquals(order.orderId, ((TextView) fail.findViewById(R.id.tv_order_id)).getText().toString());
		assertEquals("对不起，您的车票购买未成功，请联系10000号反应情况。",
				((TextView) fail.findViewById(R.id.tv_fail_tip)).getText().toString());
	}
}
