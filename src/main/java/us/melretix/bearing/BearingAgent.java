/*
 * Collects analytics events from an Android app and routes them through one background
 * HandlerThread. Page visits are timed by onPageResume/onPagePause pairs, named events by
 * beginEvent/endEvent, and crashes by a chained default uncaught-exception handler. Each event
 * goes to TestReporter when the "debug" flag in the "bearing_pref" preferences is set, otherwise
 * to CacheWriter for later upload. init schedules a repeating uploadCache task, and onPageResume
 * runs an activation check, a usage report and an upload only when more than an hour has passed
 * since the check time last saved by onPagePause. The static page and timed-event state is
 * unsynchronized and is touched from the caller's thread.
 */
package us.melretix.bearing;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.melretix.bearing.core.ActivationChecker;
import us.melretix.bearing.core.CacheFiles;
import us.melretix.bearing.core.CacheUploader;
import us.melretix.bearing.core.CacheWriter;
import us.melretix.bearing.core.DeviceConfig;
import us.melretix.bearing.core.DeviceInfo;
import us.melretix.bearing.core.TestReporter;
import us.melretix.bearing.report.DeviceData;
import us.melretix.bearing.report.Event;
import us.melretix.bearing.report.ExceptionEvent;
import us.melretix.bearing.report.PageEvent;
import us.melretix.bearing.report.TimedEvent;

/**
 * 统计接口,请在你应用程序的入口Activity加入如下代码
 * <pre>
 * {@code
 * protected void onResume() {
 *     super.onResume();
 *     BearingAgent.onPageResume(this);
 * }
 * protected void onPause() {
 *      super.onPause();
 *      BearingAgent.onPagePause(this);
 * }
 * } </pre>
 */
public final class BearingAgent {
	/**
	 * 专用于统计的工作线程
	 */
	private static final HandlerThread workerThread = new HandlerThread("bearing_agent",
			1);
	/**
	 * 工作线程
	 */
	static Handler handler;
	/**
	 * 定时检查任务标识
	 */
	private static Runnable periodicTask = null;
	/**
	 * 存放未结束的事件
	 */
	private static HashMap<String, TimedEvent> timedEvents;
	/**
	 * 当前Acitivity统计
	 */
	private static PageEvent currentPage = null;

	/**
	 * Set by onPageResume; onPagePause subtracts it from pageStop to get the visit length in
	 * milliseconds.
	 */
	private static long pageStart;
	private static long pageStop;

	static {
		// getLooper only returns a usable looper once the thread is running, so start must come
		// before the Handler is built.
		workerThread.start();
		handler = new Handler(workerThread.getLooper());
		// Keyed by the trimmed event name, so only one open event per name can exist at a time.
		timedEvents = new HashMap<String, TimedEvent>();
	}

	/**
	 * 初始化程序参数
	 * 
	 * @param context
	 */
	@SuppressWarnings("deprecation")
	public static void init(final Context context) {
		// A process name containing ':' marks a secondary process; only the main process records
		// first-launch data and schedules uploads.
		boolean secondProcess = false;
		int pid = android.os.Process.myPid();
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		String processName = "";
		for (ActivityManager.RunningAppProcessInfo procInfo : manager.getRunningAppProcesses()) {
			if (procInfo.pid == pid) {
				processName = procInfo.processName;
				secondProcess = procInfo.processName.contains(":");
				break;
			}
		}

		if (!secondProcess) { // 第一个进程
			SharedPreferences prefs = context.getSharedPreferences("bearing_pref",
					Context.MODE_PRIVATE);
			// "first" defaults to true and is committed as false before collecting, so device data
			// is gathered once until the preferences are cleared.
			if (prefs.getBoolean("first", true)) {
				prefs.edit().putBoolean("first", false).commit();
				// 收集硬件信息
				final DeviceData device = DeviceInfo.collectDeviceData(context);
				try {
					final JSONObject json = new JSONObject().put("i",
							new JSONArray().put(device.serialize()));
					handler.post(new Runnable() {

						@Override
						public void run() {
							// The device data goes to processingEvent on the worker thread.
							processingEvent(context, device);
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
	
			// 变量为了比较
			periodicTask = new Runnable() {

				@Override
				public void run() {
					// The task reschedules itself after each upload and re-reads "_interval" every
					// cycle, so a changed interval applies from the next run; e.g. 60 gives a
					// 60000 ms delay.
					uploadCache(context);
					int delay = context.getSharedPreferences("bearing_pref",
							Context.MODE_PRIVATE).getInt("_interval", 60 );
					// Dropping any pending copy first keeps only one scheduled run in the queue.
					handler.removeCallbacks(periodicTask);
					handler.postDelayed(periodicTask, delay * 1000);
				}
			};
			// 注册定时上传
			int delay = context.getSharedPreferences("bearing_pref",
					Context.MODE_PRIVATE).getInt("_interval", 60);
			handler.removeCallbacks(periodicTask);
			handler.postDelayed(periodicTask, delay * 1000);
			// When the check is inactive, the run just scheduled is cancelled, so this process
			// does no periodic uploads.
			if (!isCheckActive(context)) {
				handler.removeCallbacks(periodicTask);
			}
		}
	}
	
	/**
	 * 独立事件统计,<b>注意<b>事件名称全局唯一
	 * 
	 * @param context
	 * @param name
	 *            事件名字
	 */
	public static void trackEvent(final Context context, String name) {
		// No duration is set, so it serializes with an empty duration field.
		final TimedEvent timedEvent = new TimedEvent();
		timedEvent.name = name.trim();
		if (isDebug(context)) {
			processingEvent(context, timedEvent);
		} else {
			sendEvent(context, timedEvent);
		}
	}

	

	/**
	 * @param name
	 *            事件名字
	 */
	public static void beginEvent(String name) {
		final TimedEvent timedEvent = new TimedEvent();
		timedEvent.name = name.trim();
		timedEvent.startTime = System.currentTimeMillis();
		// A second begin with the same name replaces the earlier start time.
		timedEvents.put(name.trim(), timedEvent);
	}

	/**
	 * @param context
	 * @param name
	 *            事件名字
	 */
	public static void endEvent(final Context context, String name) {
		if (timedEvents.containsKey(name.trim())) {
			TimedEvent timedEvent = timedEvents.get(name.trim());
			// Elapsed milliseconds since beginEvent, converted by DeviceInfo.toSeconds.
			timedEvent.duration = DeviceInfo
					.toSeconds(System.currentTimeMillis() - timedEvent.startTime);
			if (isDebug(context)) {
				processingEvent(context, timedEvent);
			} else {
				sendEvent(context, timedEvent);
			}
			// Removing after dispatch lets the same name be started again.
			timedEvents.remove(name.trim());
		} else {
			Log.e("BearingAgent", String.format("结束事件[%s]没对应的开始事件,请检查", name.trim()));
		}
	}

	/**
	 * 发送统计事件
	 * 
	 * @param context
	 * @param event
	 */
	private static void sendEvent(final Context context, final Event event) {
		// When "bearing_check_active" is false, events are dropped rather than cached.
		if (isCheckActive(context)) {
			handler.post(new CacheWriter(context, event));
		}
	}


	/**
	 * 设置推广渠道(请慎用)
	 * 
	 * @param promotionChannel
	 *            渠道
	 */
	public static void setChannel(String promotionChannel) {
		DeviceConfig.channel = promotionChannel;
	}

	/**
	 * 请在你的<b>每一个</b>的Activity#onPause方法中调用
	 * 
	 * @param context
	 *            为你的Activity
	 */
	public static void onPagePause(final Context context) {
		pageStop = System.currentTimeMillis();
		if (currentPage != null) {
			currentPage.duration = DeviceInfo.toSeconds(pageStop - pageStart);
		}
		SharedPreferences prefs = context.getSharedPreferences("bearing_pref",
				Context.MODE_PRIVATE);
		
		//通过计算会话时间算出use
		long use = (pageStop - pageStart) / 1000;
		// use is whole seconds by integer division (2500 ms gives 2); it accumulates in
		// "__duration" across pages until onPageResume reports it as a "use" event.
		long olduse = prefs.getLong("__duration", 0);
		prefs.edit().putLong("__duration", use + olduse).commit();
		if (isDebug(context)) {
			processingEvent(context, currentPage);
		} else {
			sendEvent(context, currentPage);
		}
		if (currentPage != null) {
			currentPage = null;
		}

		// Saving the time here means onPageResume measures its one-hour gap from the last pause.
		saveCheckTime(context);
	}

	/**
	 * Same debug-or-cache routing as the public methods, open to other classes in this package.
	 */
	static void dispatchEvent(final Context context, final Event event) {
		if (isDebug(context)) {
			processingEvent(context, event);
		} else {
			sendEvent(context, event);
		}
	}

	/**
	 * 调试事件
	 * 
	 * @param context
	 * @param event
	 */
	private static void processingEvent(final Context context,
			final Event event) {
		
		// If any of the four fields is null, all four are reloaded from DeviceInfo before
		// reporting.
		if (DeviceConfig.applicationId == null || DeviceConfig.clientKey == null 
				||DeviceConfig.channel == null || DeviceConfig.udid == null) {
			DeviceConfig.applicationId = DeviceInfo.getApplicationId(context);
			DeviceConfig.clientKey  = DeviceInfo.getClientKey(context);
			DeviceConfig.channel = DeviceInfo.getChannel(context);
			DeviceConfig.udid = DeviceInfo.getUdid(context);
		}
		handler.post(new TestReporter(event));
	}

	public static void setUncaughtHandler(final Context context) {
		// The previous handler is kept so the crash is still passed on to it afterwards.
		final Thread.UncaughtExceptionHandler oldHandler = Thread
				.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				StringWriter callstack = new StringWriter();
				ex.printStackTrace(new PrintWriter(callstack));
				ExceptionEvent exceptionEvent = new ExceptionEvent();
				exceptionEvent.callstack = callstack.toString();
				exceptionEvent.title = ex.getClass().getName();
				exceptionEvent.exception = String.valueOf(ex.getMessage());
				if (isDebug(context)) {
					processingEvent(context, exceptionEvent);
				} else {
					sendEvent(context, exceptionEvent);
				}
				// 等工作线程处理完异常事件,原来的处理器会结束进程
				final CountDownLatch done = new CountDownLatch(1);
				// The worker queue is FIFO, so when the latch task runs, the exception event
				// posted before it has been handled. This is skipped on the worker thread itself,
				// where waiting would block forever, and when post returns false.
				if (Thread.currentThread() != workerThread && handler.post(new Runnable() {

					@Override
					public void run() {
						done.countDown();
					}
				})) {
					try {
						done.await();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// 交给原来的处理器
				if (oldHandler != null) {
					oldHandler.uncaughtException(thread, ex);
				}
			}
		});
	}

	/**
	 * 当前的状态,测试模式or生产模式
	 * 
	 * @param context
	 * @return
	 */
	private static boolean isDebug(Context context) {
		// Defaults to production mode when the flag was never written.
		return context.getSharedPreferences("bearing_pref",
				Context.MODE_PRIVATE).getBoolean("debug", false);
	}

	/**
	 * 有网络时上传缓存
	 * 
	 * @param context
	 */
	static void uploadCache(Context context) {
		if (isCheckActive(context)) {
			final String PERMISSION_INTERNET = "android.permission.INTERNET";

			// Without the INTERNET permission at runtime, nothing is uploaded and only an error is
			// logged.
			boolean hasPerm = (context.getPackageManager().checkPermission(
					PERMISSION_INTERNET, context.getPackageName()) == PackageManager.PERMISSION_GRANTED);

			boolean hasNetwork = false;
			if (hasPerm) {
				NetworkInfo info = ((ConnectivityManager) (context
						.getSystemService(Context.CONNECTIVITY_SERVICE)))
						.getActiveNetworkInfo();
				// Uploads only when there is an active network that reports itself available.
				hasNetwork = (info != null && info.isAvailable());
			} else {
				Log.e("BearingAgent", "需要设置" + PERMISSION_INTERNET + "以提供数据统计");
			}

			if (hasNetwork) {
				//只处理程序包下的缓存
				File files = CacheFiles.getFile(context, "bearing_cache_" + context.getPackageName());
				// The cache file is named per package, and the upload runs on the worker thread
				// with an UploadStatusListener for the result.
				if (files.exists()) {
					//开始上传
					handler.post(new CacheUploader(context, files,
							new UploadStatusListener(context)));
				}
			}
		}
	}

	/**
	 * 保存检查时间
	 * 
	 * @param context
	 */
	static void saveCheckTime(Context context) {
		context.getSharedPreferences("bearing_pref", Context.MODE_PRIVATE)
				.edit().putLong("bearing_check_time", System.currentTimeMillis())
				.commit();
	}

	/**
	 * 是否定时检查程序可用
	 * 
	 * @param context
	 * @return
	 */
	private static boolean isCheckActive(Context context) {
		// Defaults to true, so reporting and uploading are on until the flag is written as false.
		return context.getSharedPreferences("bearing_pref", Context.MODE_PRIVATE)
				.getBoolean("bearing_check_active", true);
	}

	public static void onPageResume(Context context) {
		long balance = context.getSharedPreferences("bearing_pref",
				Context.MODE_PRIVATE).getLong("bearing_check_time", 0);
		// 3,600,000 ms: a pause at 10:00 followed by a resume at 10:30 skips the check, while a
		// resume at 11:05 runs it.
		boolean needCheck = (System.currentTimeMillis() - balance > 1 * 60 * 60 * 1000);
		if (needCheck) {
			handler.post(new ActivationChecker(context,
					new ActivationListener(context)));

			// 使用使用时长上报
			SharedPreferences sharedPrefs = context.getSharedPreferences("bearing_pref",
					Context.MODE_PRIVATE);
			// Seconds accumulated by onPagePause, reported as one "use" event stamped with the
			// time saved at the previous reset.
			long duration = sharedPrefs.getLong("__duration", 0);
			String time = sharedPrefs.getString("__timestamp", "");
			if (duration > 0) {
				final TimedEvent usedEvent = new TimedEvent();
				usedEvent.name = "use";
				usedEvent.time = time;
				usedEvent.duration = String.valueOf(duration);
				if (isDebug(context)) {
					processingEvent(context, usedEvent);
				} else {
					sendEvent(context, usedEvent);
				}
			}

			// 上传服务器
			uploadCache(context);
			// Resetting after the report starts a new accumulation period stamped with the current
			// time.
			context.getSharedPreferences("bearing_pref",
					Context.MODE_PRIVATE).edit()
					.putLong("__duration", 0).putString("__timestamp", DeviceInfo.timestamp()).commit();
		}
		
		// onPagePause clears currentPage, so a resume without a pause in between keeps timing the
		// existing page object.
		if (currentPage == null) {
			currentPage = new PageEvent();
			// The cast requires an Activity; any other Context throws ClassCastException.
			currentPage.pageName = ((Activity) context).getLocalClassName() + "_apage";
		}
		pageStart = System.currentTimeMillis();
	}
}
