/*
 * Robolectric test of the app's start. setUp starts the ticket, ad, analytics and push servers.
 * The first test launches the manifest's launcher activity, waits for the query tab to be filled
 * from the server and for the ad to show, saves a screenshot, then checks the cities, the date and
 * which screen each control opens. The second feeds push bundles to MainAct and checks where each
 * method value leads. Started activities are taken one at a time from the shadow's queue.
 */
package com.dorrabex.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.dorrabex.ticket.TestSupport.text;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrabex.ticket.activity.CommonWebViewAct;
import com.dorrabex.ticket.activity.EndCityAct;
import com.dorrabex.ticket.activity.HelpPage;
import com.dorrabex.ticket.activity.MainAct;
import com.dorrabex.ticket.activity.OrderDetailAct;
import com.dorrabex.ticket.activity.SchemeListAct;
import com.dorrabex.ticket.activity.SelectDateAct;
import com.dorrabex.ticket.activity.StartCityAct;
import com.dorrabex.ticket.activity.StartStationAct;
import com.dorrabex.ticket.common.IntentKeys;
import com.dorrabex.ticket.data.store.TicketStore;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.AdServer;
import standin.AnalyticsServer;
import standin.PushServer;
import standin.TicketServer;

/** The program's start: the launcher activity with the stand-ins it talks to. `mvn -q test -Dtest=AppStartTest` writes target/start.png and prints the screen's texts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w360dp-h640dp-xhdpi")
public class AppStartTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetStores();
		TicketServer.start();
		AdServer.start();
		AnalyticsServer.start();
		PushServer.start();
		// The same application instance the activities run in.
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void startShowsTheQueryTabFilledFromTheServer() throws Exception {
		// Resolved from the manifest, so the test follows whichever activity is declared as the
		// launcher.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		final Activity main = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().windowFocusChanged(true).get();
		final TextView station = (TextView) main.findViewById(R.id.cv_start_station);
		final View ad = main.findViewById(R.id.adView);
		// Polls until the server's station name is shown and the ad view is visible, since both
		// arrive asynchronously.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "省汽车客运站".equals(station.getText().toString()) && ad.getVisibility() == View.VISIBLE;
			}
		});
		// the optional upgrade to 1.1 is offered over the filled screen
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Any alert dialog counts; only its appearance is checked.
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		// Offering the upgrade leaves the main screen open.
		assertFalse(main.isFinishing());

		// the ad fades in over 800 ms; a direct draw doesn't step animations, so the faded-in state is drawn
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ad.clearAnimation();
		View root = main.getWindow().getDecorView();
		// Sized to the decor view, so the whole window, ad included, lands in target/start.png.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		new File("target").mkdirs();
		FileOutputStream out = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Prints the shown, non-empty texts in view-tree order for inspection.
		printTexts(root);

		assertEquals("广州", text(main, R.id.cv_start_city));
		assertEquals("深圳", text(main, R.id.cv_end_city));
		// the start saved the stations' SP info: 省汽车客运站 (sp001) sells from 2 hours ahead, so the first date rolls
		// over to tomorrow once that passes 23:00
		assertEquals("2", TicketStore.findSpInfo(main, "sp001").preSellTime);
		Calendar first = Calendar.getInstance();
		// Worked through: at 20:15 the hour is 20, and 20 + 3 = 23 meets the limit, so tomorrow is
		// expected. At 19:59 the sum is 22, so today is expected.
		if (first.get(Calendar.HOUR_OF_DAY) + 3 >= 23) {
			first.add(Calendar.DATE, 1);
		}
		// The same yyyyMMdd form that the date view keeps in its tag and passes on as the
		// select-date extra.
		String date = new SimpleDateFormat("yyyyMMdd").format(first.getTime());
		assertEquals(date, main.findViewById(R.id.cv_start_date).getTag());

		// Each started() call removes the next recorded start, so every click is followed by its
		// own check, in order.
		main.findViewById(R.id.cv_start_city).performClick();
		assertEquals(StartCityAct.class.getName(), started(main).getComponent().getClassName());
		main.findViewById(R.id.cv_start_station).performClick();
		assertEquals(StartStationAct.class.getName(), started(main).getComponent().getClassName());
		main.findViewById(R.id.cv_end_city).performClick();
		assertEquals(EndCityAct.class.getName(), started(main).getComponent().getClassName());
		main.findViewById(R.id.cv_start_date).performClick();
		Intent picker = started(main);
		assertEquals(SelectDateAct.class.getName(), picker.getComponent().getClassName());
		assertEquals(date, picker.getStringExtra(IntentKeys.selectDateKey));

		// The query button sits inside the bottom layout, so it is looked up from there.
		main.findViewById(R.id.main_query_bottom_layout).findViewById(R.id.bottom_center_rl).performClick();
		Intent list = started(main);
		assertEquals(SchemeListAct.class.getName(), list.getComponent().getClassName());
		assertEquals(date, list.getStringExtra(IntentKeys.selectDateKey));

		// back asks before leaving
		main.onBackPressed();
		// The exit dialog shows the confirm_exist string, and the activity stays open until the
		// user answers.
		assertEquals(app.getString(R.string.confirm_exist), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(main.isFinishing());
	}

	/** A notification's tap starts MainAct with the push bundle (PushTest); a running MainAct gets it as a new intent. */
	@Test
	public void pushBundlesOpenTheirScreens() throws Exception {
		Bundle order = new Bundle();
		order.putString("method", "orderDetail");
		order.putString("id", "20240101000001");
		// The first bundle arrives in the launch intent and is handled during setup.
		ActivityController<MainAct> main = Robolectric.buildActivity(MainAct.class, push(order)).setup();
		Intent opened = started(main.get());
		assertEquals(OrderDetailAct.class.getName(), opened.getComponent().getClassName());
		assertEquals("20240101000001", opened.getStringExtra(IntentKeys.orderIdKey));

		Bundle help = new Bundle();
		help.putString("method", "helpPage");
		// Later bundles go through newIntent, the way a running MainAct receives them.
		main.newIntent(push(help));
		assertEquals(HelpPage.class.getName(), started(main.get()).getComponent().getClassName());

		Bundle wap = new Bundle();
		wap.putString("method", "openWap");
		wap.putString("title", "帮助");
		wap.putString("url", "http://127.0.0.1:18080/help/buydesc.htm");
		main.newIntent(push(wap));
		opened = started(main.get());
		assertEquals(CommonWebViewAct.class.getName(), opened.getComponent().getClassName());
		assertEquals("http://127.0.0.1:18080/help/buydesc.htm", opened.getStringExtra(IntentKeys.commonWebUrlKey));

		Bundle link = new Bundle();
		// A method value like this tel: URI is expected to open as an ACTION_VIEW intent on that
		// URI.
		link.putString("method", "tel:02000001000");
		main.newIntent(push(link));
		opened = started(main.get());
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(Uri.parse("tel:02000001000"), opened.getData());
	}

	private Intent push(Bundle bundle) {
		// MainAct reads the push data from the "bundle" extra.
		return new Intent(app, MainAct.class).putExtra("bundle", bundle);
	}

	private static Intent started(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Fails with "nothing started" when the click started no activity.
		assertTrue("nothing started", intent != null);
		return intent;
	}

	private static void printTexts(View view) {
		// Views that aren't shown are skipped together with everything under them.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
