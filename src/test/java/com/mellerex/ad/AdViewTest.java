package com.mellerex.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.AdServer;
import standin.TicketServer;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
	private Activity activity;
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
		AdView.setAppInfo(appId, secret);
		final AdView view = new AdView(activity);
		view.setListener(new Callback() {
			@Override
			public void onAction() {
				shown = true;
				view.setVisibility(View.VISIBLE);
			}
		});
		activity.setContentView(view);
		return view;
	}

	// one tick of the rotation timer, until the ad is on screen
	private static void tick(AdView view) throws Exception {
		new AdRotationTask(view).run();
		shadowOf(Looper.getMainLooper()).idle();
		join(AdRequestThread.class);
		shadowOf(Looper.getMainLooper()).idle();
		join(StatRecordThread.class);
	}

	private static void join(Class<?> type) throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (type.isInstance(thread)) {
				thread.join(10000);
			}
		}
	}

	private ArrayList stats(String where) {
		return StatDbHelper.getInstance(activity).queryStats("select * from stattb" + where);
	}

	private static JsonArray uploaded() throws Exception {
		return JsonParser.parseString(TestSupport.http("https://client.service.example/adservice/stats", null)).getAsJsonArray();
	}

	@Test
	public void adsFromTheServerShowAndRotate() throws Exception {
		AdView view = adView(AppConstants.appKey, AppConstants.appSecret);
		assertEquals(View.GONE, view.getVisibility());

		tick(view);
		assertTrue(shown);
		assertEquals(View.VISIBLE, view.getVisibility());
		assertEquals("汽车票 网上购票更方便", ((TextView) view.nextContainer.getChildAt(0)).getText().toString());

		tick(view);
		assertEquals(2, view.nextContainer.adData.adType);
		assertNotNull(view.nextContainer.imageView.getDrawable());
		assertEquals("汽车票 网上购票更方便", view.currentContainer.adData.getMainTitle());
	}

	@Test
	public void anEmptyAnswerLeavesTheViewHidden() throws Exception {
		AdView view = adView("dorrabex_no_ads", "no_ads_secret");
		tick(view);
		assertFalse(shown);
		assertEquals(View.GONE, view.getVisibility());
		assertFalse(view.loading);
	}

	@Test
	public void aTapIsRecordedInStattbAndOpensTheAdsUrl() throws Exception {
		AdView view = adView(AppConstants.appKey, AppConstants.appSecret);
		tick(view);
		view.nextContainer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.nextContainer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		join(StatRecordThread.class);
		join(OpenUrlThread.class);

		ArrayList clicks = stats(" where stat_type = 2");
		assertEquals(1, clicks.size());
		assertEquals("1", ((StatBean) clicks.get(0)).getAdId());
		assertEquals(AppConstants.appKey, ((StatBean) clicks.get(0)).getAppId());
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://client.service.example/adservice/pic/poster.png", opened.getDataString());
	}

	@Test
	public void recordedViewsAreUploadedByTheNextAdViewAndCleared() throws Exception {
		tick(adView(AppConstants.appKey, AppConstants.appSecret));
		assertEquals(1, stats(" where stat_type = 1").size());
		int before = uploaded().size();

		adView(AppConstants.appKey, AppConstants.appSecret);
		JsonArray now = uploaded();
		assertEquals(before + 1, now.size());
		JsonObject view = now.get(before).getAsJsonObject();
		assertEquals("1", view.get("ad_id").getAsString());
		assertEquals(1, view.get("stat_type").getAsInt());
		assertEquals(0, stats("").size());
	}

	@Test
	public void mainActsBannerHasACloseButtonThatHidesItAndStopsTheRotation() throws Exception {
		TicketServer.start();
		AdView view = (AdView) Robolectric.buildActivity(MainAct.class).setup().get().findViewById(R.id.adView);
		tick(view);
		assertEquals(View.VISIBLE, view.getVisibility());
		assertEquals(view, view.closeButton.getParent());
		// the rotation timer that showing the banner started shows the next one at once
		TestSupport.waitFor(() -> view.currentIndex == 2);
		AdInfo shown = view.nextContainer.adData;
		view.closeButton.performClick();
		assertEquals(View.GONE, view.getVisibility());

		view.onWindowFocusChanged(true);
		tick(view);
		assertEquals(View.GONE, view.getVisibility());
		assertEquals(shown, view.nextContainer.adData);
	}
}
