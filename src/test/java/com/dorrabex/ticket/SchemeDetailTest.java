/*
 * Opens a bus's detail screen the way a user reaches it and checks what it shows and does, against
 * TicketServer. openBus saves the recent city, station and destination in TicketStore, lists
 * tomorrow's buses in SchemeListAct, taps the first and hands the started intent to showDetail,
 * which waits until the booking bar is visible. Tests then press the booking bar, the star and the
 * share icon, and follow started intents, popups, dialogs and toasts. Favourites are checked from
 * MainAct and FavouriteSchemeAct, which read the same store.
 */
package com.dorrabex.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.dorrabex.ticket.TestSupport.text;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorrabex.ticket.activity.FavouriteSchemeAct;
import com.dorrabex.ticket.activity.MainAct;
import com.dorrabex.ticket.activity.OrderConfirmAct;
import com.dorrabex.ticket.activity.SchemeDetailAct;
import com.dorrabex.ticket.activity.SchemeListAct;
import com.dorrabex.ticket.common.IntentKeys;
import com.dorrabex.ticket.data.store.TicketStore;
import com.dorrabex.ticket.model.City;
import com.dorrabex.ticket.model.EndCity;
import com.dorrabex.ticket.model.Scheme;
import com.dorrabex.ticket.model.Station;
import com.dorrabex.ticket.sharesdk.model.ShareItem;
import com.dorrabex.ticket.task.StationsTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.TicketServer;

/** A bus's detail from the list: price, booking gate, favourites and sharing, against the ticket stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SchemeDetailTest {
	/**
	 * The test application; popups and installed packages are looked up through it.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Clears the stores so recent choices and favourites from other tests do not leak in.
		TestSupport.resetStores();
		TicketServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	/** Stores the user's choices as the pickers do, lists tomorrow's buses and opens the first. */
	static SchemeDetailAct openBus(String cityid, String cityname, String stcode, String destCity) throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		City city = new City();
		city.cityid = cityid;
		city.cityname = cityname;
		TicketStore.saveRecentCity(host, city);
		// Runs StationsTask and waits up to 20 s for it; only the station whose stcode matches is
		// saved, and none is saved if nothing matches.
		for (Station station : new StationsTask(host, cityid, false).execute().get(20, TimeUnit.SECONDS).stations) {
			if (station.stcode.equals(stcode)) {
				TicketStore.saveRecentStation(host, station);
			}
		}
		EndCity end = new EndCity();
		end.cityName = destCity;
		TicketStore.saveRecentEndCity(host, end);

		// One day after now as yyyyMMdd, so the list shows tomorrow's buses.
		String tomorrow = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + 86400000L));
		SchemeListAct list = Robolectric.buildActivity(SchemeListAct.class,
				new Intent().putExtra(IntentKeys.selectDateKey, tomorrow)).setup().get();
		final ListView buses = (ListView) list.findViewById(R.id.list);
		// The adapter is set only once the buses have loaded, so tapping earlier would find no
		// rows.
		TestSupport.waitFor(() -> buses.getAdapter() != null);
		buses.performItemClick(null, 0, 0);
		// The list's started intent carries the bus the detail screen shows.
		return showDetail(shadowOf(list).getNextStartedActivity());
	}

	static SchemeDetailAct showDetail(Intent intent) throws Exception {
		final SchemeDetailAct detail = Robolectric.buildActivity(SchemeDetailAct.class, intent).setup().get();
		// Tests read the screen only after the booking bar turns visible.
		TestSupport.waitFor(() -> detail.findViewById(R.id.bottom_layout).getVisibility() == View.VISIBLE);
		return detail;
	}

	@Test
	public void busFromTheListShowsItsDetailAndBooks() throws Exception {
		SchemeDetailAct detail = openBus("270011", "广州", "0011", "深圳");

		assertEquals("省汽车客运站", text(detail, R.id.cv_start_station));
		assertEquals("罗湖汽车站", text(detail, R.id.cv_end_station));
		assertEquals("GZ1003", text(detail, R.id.tv_scheme_no));
		// endsWith allows for the text that comes before the price.
		assertTrue(text(detail, R.id.tv_price).endsWith("75.00"));
		assertTrue(text(detail, R.id.tv_start_time).endsWith(" 12:00"));

		detail.findViewById(R.id.bottom_layout).performClick();
		Intent confirm = shadowOf(detail).getNextStartedActivity();
		assertEquals(OrderConfirmAct.class.getName(), confirm.getComponent().getClassName());
		// The confirm screen receives the bus as a serializable extra.
		assertEquals("GZ1003", ((Scheme) confirm.getSerializableExtra(IntentKeys.selectSchemeKey)).no);
	}

	@Test
	public void busListedWithoutPriceHasItFetched() throws Exception {
		// The list gives this bus without a price, and 235.00 can only come from a separate fetch.
		SchemeDetailAct detail = openBus("280001", "长沙", "2002", "广州");

		assertEquals("CS9101", text(detail, R.id.tv_scheme_no));
		assertTrue(text(detail, R.id.tv_price).endsWith("235.00"));
	}

	@Test
	public void stationThatDoesNotSellOffersItsPhoneInsteadOfBooking() throws Exception {
		SchemeDetailAct detail = openBus("270002", "深圳", "0202", "广州");

		// With no listener on the booking bar, this bus cannot be booked from here.
		assertFalse(detail.findViewById(R.id.bottom_layout).hasOnClickListeners());
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		// The phone text starts with a space, while the dial intent below has none.
		assertEquals(" 0755-00002002", ((TextView) popup.findViewById(R.id.tv_phone)).getText().toString());
		popup.findViewById(R.id.ll_phone).performClick();
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0755-00002002", dial.getDataString());

		// 返回班次列表 closes the popup with the screen
		SchemeDetailAct again = openBus("270002", "深圳", "0202", "广州");
		PopupWindow window = shadowOf(app).getLatestPopupWindow();
		assertTrue(window.isShowing());
		window.getContentView().findViewById(R.id.tv_back_scheme_list).performClick();
		assertFalse(window.isShowing());
		assertTrue(again.isFinishing());
	}

	@Test
	public void detailWithoutABusHasNothingToShare() {
		// Built with no bus extra at all.
		SchemeDetailAct detail = Robolectric.buildActivity(SchemeDetailAct.class).setup().get();
		detail.findViewById(R.id.iv_rightIcon1).performClick();
		assertNull(shadowOf(app).getLatestPopupWindow());
	}

	@Test
	public void starredBusIsInTheFavouritesAndOpensFromThere() throws Exception {
		SchemeDetailAct detail = openBus("270011", "广州", "0011", "深圳");
		// The star icon saves the bus as a favourite.
		detail.findViewById(R.id.iv_rightIcon2).performClick();
		assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());

		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		main.findViewById(R.id.iv_fav).performClick();
		FavouriteSchemeAct favourites = Robolectric.buildActivity(FavouriteSchemeAct.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = (ListView) favourites.findViewById(android.R.id.list);
		// Exactly one favourite, the bus starred above.
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		SchemeDetailAct again = showDetail(shadowOf(favourites).getNextStartedActivity());
		assertEquals("GZ1003", text(again, R.id.tv_scheme_no));
	}

	@Test
	public void expiredFavouriteIsOfferedForRemoval() throws Exception {
		SchemeDetailAct detail = openBus("270011", "广州", "0011", "深圳");
		Scheme yesterdays = (Scheme) detail.getIntent().getSerializableExtra(IntentKeys.selectSchemeKey);
		// Moves the bus to yesterday and stars it from a fresh detail screen, leaving an expired
		// favourite.
		yesterdays.selectDate = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 86400000L));
		showDetail(new Intent().putExtra(IntentKeys.selectSchemeKey, yesterdays)).findViewById(R.id.iv_rightIcon2).performClick();

		FavouriteSchemeAct favourites = Robolectric.buildActivity(FavouriteSchemeAct.class).setup().get();
		((ListView) favourites.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		// The positive button confirms removal of the expired favourite.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, favourites.findViewById(R.id.tv_noContent).getVisibility());
		// The favourite is gone from the store as well as from the list.
		assertFalse(TicketStore.containsFavScheme(favourites, yesterdays));
	}

	@Test
	public void busIsSharedByMessageWeChatAndYiXin() throws Exception {
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// Only this package is installed, so 微信好友 goes ahead while 易信好友 shows the install message.
		shadowOf(app.getPackageManager()).installPackage(wechat);
		SchemeDetailAct detail = openBus("270011", "广州", "0011", "深圳");

		share(detail, "短信");
		Intent sms = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The message body names both stations.
		assertTrue(sms.getStringExtra("sms_body").startsWith("您好，由省汽车客运站开往罗湖汽车站的班车"));

		share(detail, "微信好友");
		// WeChat gets the request on the share thread
		TestSupport.waitFor(() -> ShadowLog.getLogsForTag("WXAPI").stream().anyMatch(log -> log.msg.startsWith("sendReq")));

		share(detail, "易信好友");
		assertEquals(app.getString(R.string.yixin_install_msg), ShadowToast.getTextOfLatestToast());
	}

	/** Taps the share icon and the share sheet's item with that label. */
	private void share(SchemeDetailAct detail, String label) {
		// Each call reopens the share sheet, since choosing an item closes it.
		detail.findViewById(R.id.iv_rightIcon1).performClick();
		PopupWindow sheet = shadowOf(app).getLatestPopupWindow();
		GridView grid = (GridView) sheet.getContentView().findViewById(R.id.gv_share);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Clicks every item whose label matches; if none matches, nothing is clicked and the
			// sheet stays open, which fails the check below.
			if (label.equals(((ShareItem) grid.getAdapter().getItem(i)).label)) {
				grid.performItemClick(null, i, i);
			}
		}
		// Choosing an item must close the sheet.
		assertFalse(sheet.isShowing());
	}
}
