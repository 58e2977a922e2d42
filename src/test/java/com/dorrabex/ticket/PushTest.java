/*
 * Runs the push client (BearingPush, PushService, PushReceiver) under Robolectric against local
 * push and analytics servers. Tests subscribe through BearingPush, then build the PushService from
 * the intent it asked the system to start, sending a sticky connectivity broadcast first so the
 * service sees the network state. Messages are published on TOPIC and followed to notifications,
 * broadcasts, started activities and the server's open counts. Background work is awaited by
 * polling while the main looper is idled. Whether push is on is kept in PushPrefs, and it decides
 * whether application start and boot subscribe.
 */
package com.dorrabex.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;

import com.dorrabex.ticket.receiver.PushReceiver;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.AnalyticsServer;
import standin.PushServer;
import us.melretix.bearing.BearingPush;
import us.melretix.bearing.PushPrefs;
import us.melretix.bearing.PushService;
import us.melretix.bearing.push3.SubscriptionStore;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * Every publish in these tests goes to this topic, and the subscribed service is expected to
	 * receive from it.
	 */
	private static final String TOPIC = "ticket-app-id";

	/**
	 * The test application, which receives broadcasts and records started services and activities.
	 */
	private Application app;
	/**
	 * The service built by subscribe(); null when a test never subscribes, or once a test has
	 * destroyed it itself.
	 */
	private ServiceController<PushService> service;

	@Before
	public void setUp() throws Exception {
		// Resets stores, then starts the push server for every test.
		TestSupport.resetStores();
		// Starts the push server that PushServer.publish sends through.
		PushServer.start();
		app = RuntimeEnvironment.getApplication();
		// Grants READ_PHONE_STATE up front for the push code that runs during the test.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	/**
	 * Destroys the service so it does not outlive its test, for example through its scheduled
	 * alarm.
	 */
	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
	}

	/** BearingPush.subscribe as MoreActivity's switch calls it; the system then creates the service it asked for. */
	private void subscribe() {
		BearingPush.subscribe(app);
		// Consumes the start request, so later checks of started services see only newer ones.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(PushService.class.getName(), started.getComponent().getClassName());
		// CONNECTIVITY_ACTION is sticky: the service's network receiver gets the current state when it registers
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Creates the service, then delivers one start command with flags 0 and start id 1.
		service = Robolectric.buildService(PushService.class, started).create().startCommand(0, 1);
	}

	private void networkDown() {
		// Reports a Wi-Fi network that is disconnected.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
	}

	/** MoreActivity's ping: registers for the answer, then BearingPush.ping. */
	private boolean ping() throws Exception {
		// A one-slot array lets the anonymous receiver write the answer; null means no answer yet.
		final Boolean[] online = { null };
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Unregistering first makes the receiver take just one answer.
				context.unregisterReceiver(this);
				online[0] = intent.getBooleanExtra("online", false);
			}
		}, new IntentFilter("bearing.push.ping.resp"));
		BearingPush.ping(app);
		// The answer comes back as a broadcast, so the test polls while the main looper runs it.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return online[0] != null;
			}
		});
		return online[0];
	}

	private static void await(Callable<Boolean> done) throws Exception {
		// Gives the condition 15 seconds. Each round idles the main looper so posted broadcasts
		// run, then sleeps 20 ms so background threads can progress.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			// Fails the test once the deadline has passed and the condition is still false.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/**
	 * Returns the push server's open-count listing as text.
	 */
	private static String openCounts() throws Exception {
		return TestSupport.http("https://api.push.example/api/v2/messages/open_count", null);
	}

	private void awaitCounted(final String msgId) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The trailing newline stops an id from matching a longer one that merely begins
				// with it.
				return openCounts().contains(msgId + "\n");
			}
		});
	}

	private List<Notification> notifications() {
		// All notifications posted through the shadow notification manager.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private int shown(String msgId) {
		int count = 0;
		// Counts the show-notification broadcasts carrying this message id, so repeats of one id
		// can be detected.
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if ("com.dorrabex.ticket.action.SHOW_NOTIFICATION".equals(intent.getAction())
					&& msgId.equals(intent.getStringExtra("bearing.extra.show_push_msgid"))) {
				count++;
			}
		}
		return count;
	}

	private static String message(int type, String action, String content) {
		// Builds the message JSON by concatenation with no escaping, so callers pass text without
		// quotes. For example, message(1, "page", "orderDetail,12345") puts type 1 and action page
		// around that content.
		return "{\"type\":" + type + ",\"data\":{\"action\":\"" + action + "\",\"title\":\"订单提醒\","
				+ "\"description\":\"您的车票已出票\",\"action_content\":\"" + content + "\"}}";
	}

	@Test
	public void pingAnswersOfflineWithoutNetworkAndOnlineOnceConnected() throws Exception {
		// Network down before subscribing, so the service starts offline.
		networkDown();
		subscribe();
		assertFalse(ping());

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The network change reaches the service through the connectivity broadcast.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(ping());
		// A positive time shows the service recorded activity once online.
		assertTrue(new PushPrefs(app).getLastUpdateTime() > 0);
	}

	@Test
	public void pageMessageBecomesNotificationWhoseTapOpensTheOrder() throws Exception {
		subscribe();
		assertTrue(ping());
		String msgId = "order-" + System.nanoTime();
		// A nanoTime suffix keeps each run's message id unique.
		PushServer.publish(TOPIC, msgId, message(1, "page", "orderDetail,12345"));
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !notifications().isEmpty();
			}
		});
		Notification notification = notifications().get(0);
		assertEquals("订单提醒", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("您的车票已出票", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// Sending the tap intent and idling opens MainAct with the page and id from the message's
		// action_content.
		notification.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals("com.dorrabex.ticket.activity.MainAct", main.getComponent().getClassName());
		Bundle bundle = main.getBundleExtra("bundle");
		assertEquals("orderDetail", bundle.getString("method"));
		assertEquals("12345", bundle.getString("id"));
		// Opening the notification is reported to the server's open counts.
		awaitCounted(msgId);
	}

	@Test
	public void typeZeroMessageIsCountedWithoutNotificationAndRepeatedIdIsDropped() throws Exception {
		subscribe();
		assertTrue(ping());
		String msgId = "silent-" + System.nanoTime();
		// The same id is published twice.
		PushServer.publish(TOPIC, msgId, message(0, "start", ""));
		PushServer.publish(TOPIC, msgId, message(0, "start", ""));
		String marker = "marker-" + System.nanoTime();
		// The marker goes out last; waiting for its count lets the earlier messages arrive before
		// the checks.
		PushServer.publish(TOPIC, marker, message(0, "start", ""));
		awaitCounted(marker);
		awaitCounted(msgId);
		assertTrue(notifications().isEmpty());
		// One show broadcast for the twice-published id shows the repeat was dropped.
		assertEquals(1, shown(msgId));
		assertEquals(1, shown(marker));
	}

	@Test
	public void pageKeysNameTheScreenForMainAct() {
		PushReceiver receiver = new PushReceiver();
		// openPage takes comma-separated text: a page name, then for openWap a title and a link.
		receiver.openPage(app, "helpPage");
		assertEquals("helpPage", shadowOf(app).getNextStartedActivity().getBundleExtra("bundle").getString("method"));

		receiver.openPage(app, "openWap,帮助,http://help.example/");
		Bundle bundle = shadowOf(app).getNextStartedActivity().getBundleExtra("bundle");
		assertEquals("openWap", bundle.getString("method"));
		assertEquals("帮助", bundle.getString("title"));
		assertEquals("http://help.example/", bundle.getString("url"));

		// openWap without a link opens the main screen as it is
		receiver.openPage(app, "openWap,帮助");
		// Without a link, MainAct is started with no bundle.
		assertNull(shadowOf(app).getNextStartedActivity().getBundleExtra("bundle"));
	}

	@Test
	public void applicationStartSubscribesOnlyWhilePushIsOn() {
		// the application was created before the test, with push on by default
		assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		new PushPrefs(app).setPushStatus(false);
		// Re-running onCreate with push off must start nothing.
		app.onCreate();
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void bootResubscribesOnlyWhenPushIsOn() {
		// Clears the start left over from application creation, so only the boot broadcasts count.
		shadowOf(app).clearStartedServices();
		new PushPrefs(app).setPushStatus(false);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling delivers the boot broadcast before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());

		new PushPrefs(app).setPushStatus(true);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void subscribeBroadcastOnlySavesTheSubscription() {
		Intent subscribe = new Intent("bearing.push.subscribe");
		// The topic and package are saved as a pair and looked up by topic below.
		subscribe.putExtra("bearing.extra.subscribe.topic", "bus-app-id");
		subscribe.putExtra("bearing.extra.subscribe.package", "com.example.bus");
		new PushReceiver().onReceive(app, subscribe);
		assertEquals("com.example.bus", new SubscriptionStore(app).getPackageByTopic("bus-app-id"));
		// No clicked broadcast may be sent for a subscribe.
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			assertFalse("bearing.push.clicked".equals(sent.getAction()));
		}
	}

	@Test
	public void serviceChecksTheConnectionOnAnAlarmUntilDestroyed() throws Exception {
		// no network at all (flight mode)
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		subscribe();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The service schedules its check on an alarm; firing it by hand runs one check with no
		// network.
		PendingIntent check = shadowOf(alarms).getNextScheduledAlarm().operation;
		assertEquals("bearing.action.check_time", shadowOf(check).getSavedIntent().getAction());
		check.send();
		shadowOf(Looper.getMainLooper()).idle();
		// Destroying the service must cancel that alarm; service is cleared so tearDown does not
		// destroy it twice.
		service.destroy();
		service = null;
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
	}

	@Test
	public void registeredAliasReachesTheStatisticsServer() throws Exception {
		AnalyticsServer.start();
		// nanoTime mod one billion gives up to nine digits, so for 123456789012 the alias is
		// 13456789012.
		final String alias = "13" + System.nanoTime() % 1000000000L;
		BearingPush.registerDevice(app, alias);
		// Waits until the analytics server's log shows this alias answered 200.
		await(() -> TestSupport.http("https://api.analytics.example/standin/analytics", null).contains(" alias=" + alias + " 200"));
	}
}
