/*
 * Drives MoreActivity's rows under Robolectric. A row is clicked and the intent it starts is
 * checked, and where a test needs the screen behind it, that screen is built from the same intent
 * so its extras arrive as they would on a device. Other tests cover the push switch with its ping,
 * the share popup and the logout dialog. Every test starts from reset stores, a running
 * TicketServer and a fresh MoreActivity in the field more, so that field is never shared between
 * tests. Started activities queue up in the shadow, so each click is checked before the next one.
 */
package com.dorrabex.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.dorrabex.ticket.activity.AboutUsAct;
import com.dorrabex.ticket.activity.CommonWebViewAct;
import com.dorrabex.ticket.activity.HelpPage;
import com.dorrabex.ticket.activity.MoreActivity;
import com.dorrabex.ticket.common.IntentKeys;
import com.dorrabex.ticket.common.ServerUrls;
import com.dorrabex.ticket.data.store.TicketStore;
import com.dorrabex.ticket.model.TelPhone;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.TicketServer;
import us.melretix.bearing.PushPrefs;
import us.melretix.bearing.PushService;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {
	private Application app;
	private MoreActivity more;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetStores();
		TicketServer.start();
		app = RuntimeEnvironment.getApplication();
		more = Robolectric.buildActivity(MoreActivity.class).setup().get();
	}

	/**
	 * Clicks the view with this id and pops the oldest activity intent the screen has started,
	 * which is null if the click started none.
	 */
	private Intent click(int id) {
		more.findViewById(id).performClick();
		return shadowOf(more).getNextStartedActivity();
	}

	/** Waits for a web page screen's address, then reports it loaded as the WebView would; answers the address. */
	private static String shownPage(Activity page) throws Exception {
		final WebView webView = (WebView) page.findViewById(R.id.webview_content);
		// Polls until the WebView's shadow records a loaded URL, because the address can arrive
		// after setup returns.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(webView).getLastLoadedUrl() != null;
			}
		});
		// The shadowed WebView reports no progress by itself, so progress 100 is fed to the
		// screen's own WebChromeClient by hand; the screen must then show the WebView and hide the
		// progress bar.
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, webView.getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.progressBar).getVisibility());
		return shadowOf(webView).getLastLoadedUrl();
	}

	@Test
	public void rowsOpenPassengersHelpAboutAndRecommendedApps() throws Exception {
		assertEquals("com.dorrabex.ticket.activity.CustomerListAct", click(R.id.ctv_contact).getComponent().getClassName());
		assertEquals(HelpPage.class.getName(), click(R.id.ctv_help).getComponent().getClassName());

		Intent about = click(R.id.ctv_about);
		// Builds AboutUsAct from the intent the row started, so it gets the same extras.
		AboutUsAct aboutAct = Robolectric.buildActivity(AboutUsAct.class, about).setup().get();
		assertEquals("关于我们", ((TextView) aboutAct.findViewById(R.id.tv_leftIcon2)).getText().toString());
		// The left header area works as back: clicking it finishes the screen.
		aboutAct.findViewById(R.id.ll_left).performClick();
		assertTrue(aboutAct.isFinishing());

		// the recommended apps' fixed address is only checked, never loaded: the web screen is shown a local page
		Intent apps = click(R.id.ctv_rcmdApps);
		assertEquals(CommonWebViewAct.class.getName(), apps.getComponent().getClassName());
		assertEquals("http://203.0.113.10:8901/runner/recommand.jsp", apps.getStringExtra(IntentKeys.commonWebUrlKey));
		// Replaces the extra with a page on ServerUrls.yxtUrl before the web screen is built, so
		// the load goes to that host.
		apps.putExtra(IntentKeys.commonWebUrlKey, ServerUrls.yxtUrl + "/help/buydesc.htm");
		CommonWebViewAct web = Robolectric.buildActivity(CommonWebViewAct.class, apps).setup().get();
		assertEquals("应用推荐", ((TextView) web.findViewById(R.id.tv_leftIcon2)).getText().toString());
		assertEquals(ServerUrls.yxtUrl + "/help/buydesc.htm", shownPage(web));
	}

	@Test
	public void helpShowsTheBuyDescPageWhoseAddressTheServerGives() throws Exception {
		HelpPage help = Robolectric.buildActivity(HelpPage.class, click(R.id.ctv_help)).setup().get();
		// Fetches the page the help screen loaded and looks for the per-order limit notice of at
		// most 5 tickets, which shows the address leads to real server content.
		assertTrue(TestSupport.http(shownPage(help), null).contains("每张订单最多购买5张车票"));
	}

	@Test
	public void shareBySmsCarriesTheDownloadAddress() {
		more.findViewById(R.id.ctv_share).performClick();
		GridView grid = (GridView) shadowOf(app).getLatestPopupWindow().getContentView()
				.findViewById(R.id.gv_share);
		// The SMS entry is the grid's last item, so position and id both equal count minus one,
		// for example 3 in a four-item grid.
		int sms = grid.getAdapter().getCount() - 1;
		grid.performItemClick(null, sms, sms);
		Intent sent = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sent.getAction());
		// Only the tail is fixed: the body must end with the label and the download address, and
		// the text before it may change.
		assertTrue(sent.getStringExtra("sms_body").endsWith(" 客户端下载地址： " + ServerUrls.appDownloadUrl));
	}

	@Test
	public void pushSwitchSubscribesAndUnsubscribesAndThePingAnswerShowsADialog() {
		CheckBox remind = (CheckBox) more.findViewById(R.id.cb_remind);
		// push starts enabled: the box is checked and the push service asked for
		assertTrue(remind.isChecked());
		assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedService()); // by the application's start, not again by the box's set-up

		// Unticking saves the disabled flag in PushPrefs and stops PushService; ticking again sets
		// the flag back and starts the service once more.
		remind.performClick();
		assertFalse(new PushPrefs(app).isPushEnabled());
		assertEquals(PushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		remind.performClick();
		assertTrue(new PushPrefs(app).isPushEnabled());
		Intent started = shadowOf(app).getNextStartedService();
		// Creates the real PushService from that start intent so the ping below gets an answer;
		// destroying it in finally keeps it out of later tests.
		ServiceController<PushService> service = Robolectric.buildService(PushService.class, started).create();
		try {
			more.findViewById(R.id.ctv_test).performClick();
			// Idling the main looper delivers the service's reply to the screen, which shows it in
			// an alert dialog.
			shadowOf(Looper.getMainLooper()).idle();
			// no network connection yet: the service answers offline
			assertEquals("当前设备没有激活推送服务.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		} finally {
			service.destroy();
		}
	}

	@Test
	public void aPingLeftUnansweredLetsGoOfItsReceiverWithTheScreen() {
		// A second MoreActivity, apart from the one built in setUp, goes through its whole
		// lifecycle with no service running to answer the ping.
		ActivityController<MoreActivity> screen = Robolectric.buildActivity(MoreActivity.class).setup();
		screen.get().findViewById(R.id.ctv_test).performClick();
		screen.pause().stop().destroy();
		// After destroy no receiver may remain for the ping reply action, so an unanswered ping
		// must not keep the screen's receiver registered.
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("bearing.push.ping.resp")));
	}

	@Test
	public void logoutClearsThePhoneAndTellsTheHomeScreen() {
		TelPhone phone = new TelPhone();
		phone.phone = "13800138000";
		// Stores a logged-in phone first so logout has something to clear.
		TicketStore.saveTelPhone(more, phone);
		more.findViewById(R.id.tv_logout).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(" 确定退出登录？", shadowOf(dialog).getMessage().toString());
		// Confirms the dialog, then idles so posted work finishes before the test checks that the
		// phone is gone and that the screen set RESULT_OK and is finishing.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(TicketStore.getTelPhone(more));
		assertEquals(Activity.RESULT_OK, shadowOf(more).getResultCode());
		assertTrue(more.isFinishing());
	}
}
