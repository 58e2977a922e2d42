/*
 * Exercises the app's upgrade flow end to end on Robolectric against a local TicketServer whose
 * offered version each test can change through offer(). UpgradeChecker.checkUpdate asks the
 * server, and the tests then wait on a background thread for the resulting AlertDialog and act on
 * its buttons. Depending on the offer, the dialog can lead to a notification, to DownloadView, or
 * to the more-screen popup. DownloadView fetches the package, shows its progress and starts the
 * installer. Static state is shared across tests: the offered version is reset after each test,
 * and ServerUrls.yxtUrl is restored whenever a test changes it.
 */
package com.dorrabex.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.dorrabex.ticket.TestSupport.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrabex.ticket.activity.MoreActivity;
import com.dorrabex.ticket.common.ServerUrls;
import com.dorrabex.ticket.upgrade.DownloadView;
import com.dorrabex.ticket.upgrade.UpgradeChecker;
import com.dorrabex.ticket.upgrade.VersionInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.zip.ZipInputStream;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.TicketServer;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
	private Application app;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		// Clears the app's stores first, so earlier saved data (such as a saved VersionInfo)
		// cannot leak into this test.
		TestSupport.resetStores();
		TicketServer.start();
		app = RuntimeEnvironment.getApplication();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void resetVersion() throws Exception {
		// Puts back the server's default offer so that a test that offered another version does
		// not change the next test.
		offer("");
	}

	/** The stand-in's test-only call: the version it offers from now on ("" = its data file's). */
	private static void offer(String form) throws Exception {
		// Posts the form to the server's /test/version path; an empty form returns it to the
		// version from its data file.
		TestSupport.http(ServerUrls.yxtUrl + "/test/version", form);
	}

	private static byte[] fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Copies until read reports no more bytes; read returns -1 at end of stream, which ends
		// the loop.
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}

	/** The upgrade dialog (not the progress dialog) once the check has answered. */
	private static AlertDialog awaitDialog() throws Exception {
		// The check answers on another thread, so this polls until the newest dialog is a showing
		// AlertDialog that is not the ProgressDialog shown while the check runs.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				return dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing();
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog dialog) {
		// Reads the text set on the dialog through its Robolectric shadow, since AlertDialog has
		// no public getter for it.
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void optionalUpdateCanBeDeclinedAndANotificationOffersItLater() throws Exception {
		UpgradeChecker.checkUpdate(activity);
		AlertDialog dialog = awaitDialog();
		assertEquals("发现新版本:V1.1，确定更新？\n1. 优化班次查询\n2. 修复已知问题", message(dialog));
		// Declining an optional update must leave the activity open, unlike a forced update.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs the click's posted work on the main looper before checking what it did.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());

		// Declining posts exactly one notification, whose tap should lead to the download screen
		// later.
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		assertEquals(1, shown.size());
		Notification notification = shown.get(0);
		assertEquals("发现有新版本", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("点击可下载最新版本升级", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Fires the notification's PendingIntent; the start is then read from the application, not
		// from the activity.
		notification.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(app).getNextStartedActivity();
		assertEquals(DownloadView.class.getName(), download.getComponent().getClassName());
		// The started intent carries the offered VersionInfo as a serializable extra, so
		// DownloadView knows which version to fetch.
		assertEquals("1.1", ((VersionInfo) download.getSerializableExtra("versionInfo")).version);
	}

	@Test
	public void forcedUpdateLeavesOnlyTheDownloadScreen() throws Exception {
		// A version above the installed one with isoptional=0 makes the check force the update.
		offer("version=1.2&isoptional=0");
		UpgradeChecker.checkUpdate(activity);
		AlertDialog dialog = awaitDialog();
		assertTrue(message(dialog).startsWith("发现新版本:V1.2，只有更新到最新版本才能使用!\n"));
		// A forced update hides the decline button and makes the dialog non-cancelable, so the
		// only way on is the download.
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		assertFalse(shadowOf(dialog).isCancelable());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(activity).getNextStartedActivity();
		assertEquals(DownloadView.class.getName(), download.getComponent().getClassName());
		assertEquals("0", ((VersionInfo) download.getSerializableExtra("versionInfo")).isoptional);
		// After the positive click the calling activity finishes, so only the download screen
		// remains.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void downloadViewFetchesTheFileWithItsProgressAndHandsItToTheInstaller() throws Exception {
		UpgradeChecker.checkUpdate(activity);
		awaitDialog();
		// The check saves the offered VersionInfo into this file; the test waits until it has
		// content before opening DownloadView.
		final File saved = new File(app.getFilesDir(), "VersionInfo");
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return saved.length() > 0;
			}
		});
		// opened without extras (as its own progress notification opens it): reads what the check saved
		final DownloadView view = Robolectric.buildActivity(DownloadView.class, new Intent(app, DownloadView.class))
				.setup().get();
		// The notes shown come from the saved file, because this intent carries no versionInfo
		// extra.
		assertEquals("1. 优化班次查询\n2. 修复已知问题", ((TextView) view.findViewById(R.id.server_des)).getText().toString());

		view.findViewById(R.id.btn_confirm).performClick();
		// DownloadView finishes itself once the download completes and the installer has been
		// started.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return view.isFinishing();
			}
		});
		// the served package (a zip whose entry names its version; its entry time is that of each request)
		byte[] served = fetch(ServerUrls.appDownloadUrl);
		File apk = new File(app.getFilesDir(), app.getPackageName() + ".apk");
		assertEquals(served.length, apk.length());
		ZipInputStream zip = new ZipInputStream(new FileInputStream(apk));
		assertEquals("version.txt", zip.getNextEntry().getName());
		// The \A delimiter makes Scanner return the whole remaining entry as one token.
		assertTrue(new Scanner(zip, "UTF-8").useDelimiter("\\A").next().startsWith("1.1\n"));
		zip.close();
		assertEquals(100, ((ProgressBar) view.findViewById(R.id.download_progress)).getProgress());
		// Sizes use integer division by 1024; for example, a 5000-byte package gives 5000/1024 =
		// 4, so the text reads 已下载4K/4K   100%.
		assertEquals("已下载" + served.length / 1024 + "K/" + served.length / 1024 + "K   100%",
				((TextView) view.findViewById(R.id.progress_text)).getText().toString());

		Intent install = shadowOf(view).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer intent points at the saved apk by its file path, with the package-archive
		// MIME type.
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
	}

	@Test
	public void upToDateAppSaysSoOnCheckForUpdates() throws Exception {
		// Offering the installed version makes the check report that no update exists.
		offer("version=1.0");
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.ctv_upgrade).performClick();
		// Clicking the upgrade row opens a popup window rather than a dialog, so it is read
		// through the application's shadow.
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		// the popup shows this version's notes (res/raw/update.txt)
		assertTrue(((TextView) popup.findViewById(R.id.tv_versionInfo)).getText().toString().startsWith("1.0 版本更新内容：\n1. "));

		popup.findViewById(R.id.btn_checkVersion).performClick();
		assertEquals("您的版本已是最新版本！", message(awaitDialog()));
	}

	@Test
	public void versionsCompareAsNumbersAndAFailedCheckSaysSo() throws Exception {
		// An installed 1.9 against an offered 1.10 tells the two kinds of comparison apart: as
		// strings "1.9" sorts above "1.10", but part by part 10 > 9, so the update dialog proves
		// numeric comparison.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
		offer("version=1.10&isoptional=0");
		UpgradeChecker.checkUpdate(activity, true);
		assertTrue(message(awaitDialog()).startsWith("发现新版本:V1.10，只有更新到最新版本才能使用!\n"));

		// Clears the recorded dialogs, so awaitDialog cannot return the previous update dialog.
		ShadowAlertDialog.reset();
		String server = ServerUrls.yxtUrl;
		// Port 1 on the local host is expected to refuse the connection, which makes the check
		// fail.
		ServerUrls.yxtUrl = "http://127.0.0.1:1";
		try {
			UpgradeChecker.checkUpdate(activity, true);
			assertEquals("加载信息失败，请稍后再试", message(awaitDialog()));
		} finally {
			// Restores the static URL even if the assertion fails, since later tests share it.
			ServerUrls.yxtUrl = server;
		}
	}

	@Test
	public void failedDownloadSaysSoAndStartsNoInstaller() throws Exception {
		VersionInfo info = new VersionInfo();
		info.version = "1.1";
		// The server has no file at this path, so the download fails.
		info.path = ServerUrls.yxtUrl + "/download/missing.apk";
		final DownloadView view = Robolectric.buildActivity(DownloadView.class,
				new Intent(app, DownloadView.class).putExtra("versionInfo", info)).setup().get();
		view.findViewById(R.id.btn_confirm).performClick();
		// Either outcome ends the wait: finishing would mean a wrongly successful download, and a
		// re-enabled confirm button means the failure was handled.
		TestSupport.waitFor(() -> view.isFinishing() || view.findViewById(R.id.btn_confirm).isEnabled());
		assertEquals("下载失败，请稍后再试", text(view, R.id.progress_text));
		assertFalse(view.isFinishing());
		// No activity may be started, so a failed download never reaches the installer.
		assertNull(shadowOf(view).getNextStartedActivity());
	}
}
