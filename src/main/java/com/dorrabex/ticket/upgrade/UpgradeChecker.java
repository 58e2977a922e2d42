/*
 * Checks for a newer app version on a background thread and, when the server reports one, shows an
 * upgrade dialog back on the UI thread. The installed version name is compared with the fetched
 * VersionInfo through compareVersions. When it is newer, the info is also serialized to a private
 * file, and the dialog's buttons pass the same object to DownloadView either directly or through a
 * notification. With showProgress set, a progress dialog covers the fetch, and a message follows
 * when no update is offered.
 */
package com.dorrabex.ticket.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.mellerex.log.Logger;
import com.dorrabex.ticket.R;
import com.dorrabex.ticket.net.ApiRequest;

import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;

public class UpgradeChecker {

	static final String TAG = UpgradeChecker.class.getSimpleName();

	/**
	 * Shared by every call; it is assigned and dismissed only inside runOnUiThread blocks, when
	 * showProgress is true.
	 */
	static ProgressDialog progressDialog;

	public static void checkUpdate(final Activity activity) {
		// Silent check: no progress dialog, and no message when the app is current or the fetch
		// fails.
		checkUpdate(activity, false);
	}

	public static void checkUpdate(final Activity activity,
			final boolean showProgress) {

		// The version request must not run on the UI thread, so every view change below is posted
		// back with runOnUiThread.
		new Thread() {

			@Override
			public void run() {

				try {

					if (showProgress) {
						activity.runOnUiThread(new Runnable() {
							public final void run() {
								// Indeterminate and cancelable, so the user can dismiss it while
								// the fetch keeps running.
								progressDialog = ProgressDialog.show(activity,
										null, "正在检查更新，请稍候...", true, true);
							}
						});
					}

					String currentVersion = activity.getPackageManager()
							.getPackageInfo(activity.getPackageName(), 0).versionName;

					// Null on any fetch failure, which the progress path reports as a failure.
					final VersionInfo info = fetchVersionInfo(activity);

					if (showProgress) {
						activity.runOnUiThread(new Runnable() {

							public void run() {
								if (!activity.isFinishing()) {
									if (progressDialog != null
											&& progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
								}
							}
						});
					}

					// Version names compare part by part as numbers; an update is offered only when
					// the server's version is newer than the installed one.
					if (info != null && info.version != null
							&& currentVersion != null
							&& compareVersions(currentVersion, info.version) < 0) {

						// Set before the info is posted to the dialog and serialized, so the
						// intents and the saved file both carry the installed version.
						info.localVersion = currentVersion;

						activity.runOnUiThread(new Runnable() {

							public void run() {

								if (activity instanceof Activity
										&& activity.isFinishing()) {
									return;
								}

								String desc = null;
								// Only "1" marks an optional update; any other value, null
								// included, is treated as required, with no cancel button.
								if ("1".equals(info.isoptional)) {
									desc = "发现新版本:V" + info.version + "，确定更新？"
											+ "\n";
								} else {
									desc = "发现新版本:V" + info.version
											+ "，只有更新到最新版本才能使用!" + "\n";
								}

								try {
									desc = new String((desc + info.desc)
											.getBytes(), "UTF-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
									desc = "";
								}
								AlertDialog.Builder builder = new AlertDialog.Builder(
										activity)
										.setIcon(
												android.R.drawable.ic_dialog_alert)
										.setTitle("升级提醒")
										.setMessage(desc)
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														Intent intent = new Intent(
																activity,
																DownloadView.class);
														intent.putExtra(
																"versionInfo",
																info);
														activity.startActivity(intent);
														// For a required update the calling activity is
														// finished once DownloadView has been started.
														if (!"1"
																.equals(info.isoptional)) {
															activity
																	.finish();
														}
													}
												});
								if ("1".equals(info.isoptional)) {
									// Only optional updates get a cancel button; cancelling posts
									// a notification whose tap opens DownloadView with the same
									// info.
									builder.setNegativeButton(
											"取消",
											new DialogInterface.OnClickListener() {

												public void onClick(
														DialogInterface dialog,
														int which) {
													// 提醒用户可以下载
													NotificationManager mNotificationManager = (NotificationManager) activity
															.getSystemService(Context.NOTIFICATION_SERVICE);
													Intent intent = new Intent(
															activity,
															DownloadView.class);
													intent.putExtra(
															"versionInfo",
															info);

													// Request code 0 with FLAG_UPDATE_CURRENT makes a
													// later cancel replace the extras of an existing
													// pending intent instead of adding a second one.
													PendingIntent pd = PendingIntent
															.getActivity(
																	activity,
																	0,
																	intent,
																	PendingIntent.FLAG_UPDATE_CURRENT);
													int icon = activity
															.getApplicationContext()
															.getApplicationInfo().icon;
													String ticker = "发现有新版本";
													Notification notification = new Notification(
															icon, ticker,
															System.currentTimeMillis());
													CharSequence contentTitle = "发现有新版本";
													CharSequence contentText = "点击可下载最新版本升级";
													notification
															.setLatestEventInfo(
																	activity,
																	contentTitle,
																	contentText,
																	pd);
													// The app icon resource id doubles as the
													// notification id, so repeated cancels replace one
													// notification rather than stacking.
													mNotificationManager
															.notify(icon,
																	notification);

												}
											});
								}
								// Back and outside taps cannot close the dialog, so only its
								// buttons dismiss it.
								builder.setCancelable(false);
								builder.show();
							}
						});
						// Runs on the worker thread, possibly before the dialog appears; private mode
						// overwrites any earlier file. Write failures are only
						// printed.
						try {
							ObjectOutputStream output = new ObjectOutputStream(
									activity.openFileOutput("VersionInfo",
											Context.MODE_PRIVATE));
							output.writeObject(info);
							output.close();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					} else if (showProgress) {
						// Reached only with showProgress when no update is offered: null info
						// means the fetch failed, otherwise the installed version is equal or
						// newer.
						activity.runOnUiThread(new Runnable() {

							public void run() {

								if (activity instanceof Activity
										&& activity.isFinishing()) {
									return;
								}

								new AlertDialog.Builder(activity)
										.setIcon(
												android.R.drawable.ic_dialog_alert)
										.setTitle("升级提醒")
										.setMessage(info == null ? activity.getString(R.string.load_info_failed) : "您的版本已是最新版本！")
										.setPositiveButton("确定", null)
										.show();

							}
						});
					}
				} catch (Exception e) {
					// Any exception in the thread, such as a failed package lookup, ends the check
					// here with only a log line.
					Logger.log(TAG, " " + e.getMessage());
				}
			}
		}.start();
	}

	/**
	 * Compares dotted version names part by part as numbers, so 1.10 is newer than 1.9. Missing
	 * parts count as 0 and any non-digits in a part are skipped.
	 */
	public static int compareVersions(String a, String b) {
		// Example: "1.10" against "1.9" splits into [1,10] and [1,9]; part 0 is equal, part 1
		// gives 10 > 9, so the result is 1. "2.0" against "2" returns 0, since the missing part is
		// 0.
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			// The leading "0" makes an empty or all-letter part such as "beta" parse as 0; a digit
			// run too large for long throws NumberFormatException.
			long p = i < x.length ? Long.parseLong("0" + x[i].replaceAll("\\D", "")) : 0;
			long q = i < y.length ? Long.parseLong("0" + y[i].replaceAll("\\D", "")) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	/**
	 * Turns any request exception into a printed stack trace and a null result, which callers read
	 * as a failed fetch.
	 */
	static VersionInfo fetchVersionInfo(Activity activity) {
		VersionInfo info = null;
		try {
			info = ApiRequest.checkVersion(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}
}
