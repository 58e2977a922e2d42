/*
 * Tests the ad banner view against a local AdServer: fetching and rotating ads, recording views
 * and taps in the stattb table, and uploading those stats. AdView starts its work on several
 * threads: AdRotationTask runs each rotation, AdRequestThread fetches ads, StatRecordThread writes
 * stats and OpenUrlThread opens links. tick() runs one rotation and then joins these threads in
 * turn, so that assertions see settled state. AsyncTasks run at once on the calling thread, so the
 * stats upload that a new AdView starts has completed by the time its constructor returns. Tests
 * also build AdInfo entries directly to check banners, clicks and recording.
 */
package com.mellerex.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrabex.ticket.R;
import com.dorrabex.ticket.TestSupport;
import com.dorrabex.ticket.activity.MainAct;
import com.dorrabex.ticket.common.AppConstants;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.AdServer;
import standin.TicketServer;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
	private Activity activity;
	/**
	 * Set by the listener when the view reports an ad ready to show.
	 */
	private boolean shown;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetStores();
		AdServer.start();
		// the stats upload each AdView starts runs at once, in the constructor
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	// as MainAct:811 and :919-926 do
	private AdView adView(String appId, String secret) {
		// App id and secret are static, so each view built after this call uses these values.
		AdView.setAppInfo(appId, secret);
		final AdView view = new AdView(activity);
		view.setListener(new Callback() {
			@Override
			public void onAction() {
				shown = true;
				// The view stays GONE until its listener makes it visible.
				view.setVisibility(View.VISIBLE);
			}
		});
		activity.setContentView(view);
		return view;
	}

	// one tick of the rotation timer, until the ad is on screen
	private static void tick(AdView view) throws Exception {
		// The sequence matters: main-looper work posted by the rotation runs, then the ad request
		// thread finishes, then the looper delivers its result, then the stat writes finish.
		new AdRotationTask(view).run();
		shadowOf(Looper.getMainLooper()).idle();
		join(AdRequestThread.class);
		shadowOf(Looper.getMainLooper()).idle();
		join(StatRecordThread.class);
	}

	private static void join(Class<?> type) throws InterruptedException {
		// Joins every live thread of the given class for up to 10 seconds each; if no such thread
		// is running, this returns at once.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (type.isInstance(thread)) {
				thread.join(10000);
			}
		}
	}

	// an entry of the ad server's resultlist, as AdRequestHelper.fetchAds parses it
	private AdInfo ad(int type, String title, String desc, String event) {
		// Fixed fields with only the type, the titles and the event part varying; title and desc
		// are inserted as they are, so they must not contain a single quote.
		return AdInfo.parse(activity, "{ad_id:3,ad_name:'',ad_category:'1',ad_desc:'',test_flag:'0',ad_backcolor:'',main_title_color:'',"
				+ "sub_title_color:'',main_title_size:'16',sub_title_size:'20',main_is_scroll:1,sub_is_scroll:1,default_picurl:'',"
				+ "ad_type:" + type + ",text_main_title:'" + title + "',text_sub_title:'" + desc + "'," + event + "}");
	}

	private ArrayList stats(String where) {
		// where is appended as it stands, so it must start with a space or be empty.
		return StatDbHelper.getInstance(activity).queryStats("select * from stattb" + where);
	}

	private static JsonArray uploaded() throws Exception {
		return JsonParser.parseString(TestSupport.http("https://client.service.example/adservice/stats", null)).getAsJsonArray();
	}

	@Test
	public void adsFromTheServerShowAndRotate() throws Exception {
		AdView view = adView(AppConstants.appKey, AppConstants.appSecret);
		// A new view is hidden until an ad has been fetched.
		assertEquals(View.GONE, view.getVisibility());

		tick(view);
		assertTrue(shown);
		assertEquals(View.VISIBLE, view.getVisibility());
		assertEquals("汽车票 网上购票更方便", ((TextView) view.nextContainer.getChildAt(0)).getText().toString());

		// A second tick rotates to the next ad, an image ad, while the first text ad moves into
		// currentContainer.
		tick(view);
		assertEquals(2, view.nextContainer.adData.adType);
		assertNotNull(view.nextContainer.imageView.getDrawable());
		assertEquals("汽车票 网上购票更方便", view.currentContainer.adData.getMainTitle());
	}

	@Test
	public void anEmptyAnswerLeavesTheViewHidden() throws Exception {
		// These credentials make the ad server answer with no ads.
		AdView view = adView("dorrabex_no_ads", "no_ads_secret");
		tick(view);
		assertFalse(shown);
		assertEquals(View.GONE, view.getVisibility());
		// An empty answer must also clear the loading flag, so a later tick can ask again.
		assertFalse(view.loading);
	}

	@Test
	public void aTapIsRecordedInStattbAndOpensTheAdsUrl() throws Exception {
		AdView view = adView(AppConstants.appKey, AppConstants.appSecret);
		// the banner sits below the top of the view, and the finger moves a little
		view.adHeight = 80;
		view.setPadding(0, 20, 0, 0);
		tick(view);
		view.nextContainer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// A move of 2 and 1 pixels between down and up must still count as a tap.
		view.nextContainer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 12, 11, 0));
		view.nextContainer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		join(StatRecordThread.class);
		join(OpenUrlThread.class);

		ArrayList clicks = stats(" where stat_type = 2");
		assertEquals(1, clicks.size());
		// The tapped ad's id and the app key are stored with the click row, which has stat type 2.
		assertEquals("1", ((StatBean) clicks.get(0)).getAdId());
		assertEquals(AppConstants.appKey, ((StatBean) clicks.get(0)).getAppId());
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://client.service.example/adservice/pic/poster.png", opened.getDataString());
	}

	@Test
	public void statsRecordedAtOnceAreAllKept() throws Exception {
		AdInfo ad = ad(1, "汽车票", "", "ad_event:0");
		// Twenty writes issued back to back on separate threads must each produce a row.
		for (int i = 0; i < 20; i++) {
			ad.reportEvent(1);
		}
		join(StatRecordThread.class);
		assertEquals(20, stats("").size());
	}

	@Test
	public void anActivityAdOpensItsActivityOrSaysItIsMissing() throws Exception {
		ad(1, "汽车票", "", "ad_event:8,activity:'com.dorrabex.ticket.activity.MainAct'").performClick();
		assertEquals(MainAct.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// From here on, Robolectric fails to start activities that do not resolve, so the missing
		// class causes the toast instead of a silent start.
		shadowOf(activity.getApplication()).checkActivities(true);
		ad(1, "汽车票", "", "ad_event:8,activity:'com.dorrabex.ticket.activity.NoSuchAct'").performClick();
		assertEquals("Please check your activity event data is correct!", ShadowToast.getTextOfLatestToast());
		// Waits for the click's stat write so that it does not run into the next test.
		join(StatRecordThread.class);
	}

	@Test
	public void textAdsWithOneTextShowItInItsOwnPlaceAndColour() throws Exception {
		AdView view = adView(AppConstants.appKey, AppConstants.appSecret);
		// an empty title and no description: an empty banner
		AdInfo text = ad(1, "", "", "ad_event:0");
		AdInfo mixed = ad(3, "", "", "ad_event:0");
		// Null text fields must give an empty banner text instead of a failure.
		text.subTitle = null;
		mixed.subTitleType3 = null;
		assertEquals("", ((TextView) new AdBannerView(text, activity, view, false).findViewById(4)).getText().toString());
		assertEquals("", ((TextView) new AdBannerView(mixed, activity, view, false).findViewById(4)).getText().toString());

		// a description alone (title 16, description 20): its margin follows its own size, and a press turns it black for a while
		text = ad(1, "", "春运", "ad_event:0");
		mixed = ad(3, "", "春运", "ad_event:0");
		// With a description of size 20 and no title, the mixed banner's text is placed with a top
		// margin of 17.
		assertEquals(17, ((RelativeLayout.LayoutParams) new AdBannerView(mixed, activity, view, false).findViewById(5).getLayoutParams()).topMargin);
		AdBannerView banner = new AdBannerView(text, activity, view, false);
		banner.setPressed(true);
		assertEquals(Color.BLACK, ((TextView) banner.findViewById(2)).getPaint().getColor());
		banner.setPressed(false);
		// Releasing the press puts back the default description colour.
		assertEquals(AdBannerView.defaultDescColor, ((TextView) banner.findViewById(2)).getPaint().getColor());
	}

	@Test
	public void recordedViewsAreUploadedByTheNextAdViewAndCleared() throws Exception {
		// One tick shows an ad and records one view row with stat type 1.
		tick(adView(AppConstants.appKey, AppConstants.appSecret));
		assertEquals(1, stats(" where stat_type = 1").size());
		int before = uploaded().size();

		// Building another view starts the upload, which runs at once because of the executor set
		// in setUp.
		adView(AppConstants.appKey, AppConstants.appSecret);
		JsonArray now = uploaded();
		assertEquals(before + 1, now.size());
		JsonObject view = now.get(before).getAsJsonObject();
		assertEquals("1", view.get("ad_id").getAsString());
		assertEquals(1, view.get("stat_type").getAsInt());
		// Uploaded rows are deleted from stattb.
		assertEquals(0, stats("").size());
	}

	@Test
	public void mainActsBannerHasACloseButtonThatHidesItAndStopsTheRotation() throws Exception {
		// MainAct needs the ticket server as well as the ad server.
		TicketServer.start();
		ActivityController<MainAct> main = Robolectric.buildActivity(MainAct.class).setup();
		AdView view = (AdView) main.get().findViewById(R.id.adView);
		tick(view);
		assertEquals(View.VISIBLE, view.getVisibility());
		// MainAct's banner adds a close button as a direct child of the AdView.
		assertEquals(view, view.closeButton.getParent());
		// the rotation timer that showing the banner started shows the next one at once
		TestSupport.waitFor(() -> view.currentIndex == 2);
		// The ad on screen when the banner is closed must still be the one after a later tick.
		AdInfo shown = view.nextContainer.adData;
		view.closeButton.performClick();
		assertEquals(View.GONE, view.getVisibility());

		// Regaining focus starts the rotation timer again, but the closed banner must stay hidden.
		view.onWindowFocusChanged(true);
		tick(view);
		assertEquals(View.GONE, view.getVisibility());
		assertEquals(shown, view.nextContainer.adData);

		// the timer that regaining focus started ends with the activity
		main.destroy();
		assertNull(view.refreshTimer);
	}
}
