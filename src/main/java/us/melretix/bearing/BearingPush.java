/*
 * Controls push subscription through broadcasts and PushService. subscribe and unsubscribe store
 * the on/off flag in PushPrefs, then either broadcast a subscribe request when PushConnection
 * reports availability or start or stop PushService. Click reports and pings also go out as
 * broadcasts, carrying the client key, udid and application id. registerDevice fills DeviceConfig
 * lazily and posts an alias through PushConnection.execute.
 */
package us.melretix.bearing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Random;

import us.melretix.bearing.core.DeviceConfig;
import us.melretix.bearing.core.DeviceInfo;
import us.melretix.bearing.core.HttpUtil;
import us.melretix.bearing.connection.PushConnection;

public final class BearingPush {
	private static final String tag = BearingPush.class.getCanonicalName();

	protected static PendingIntent createClickPendingIntent(Context context,
			Intent intent) {
		// A random request code keeps each PendingIntent distinct, so FLAG_UPDATE_CURRENT does not
		// overwrite another notification's extras.
		Random rand = new Random();
		PendingIntent clickPending = null;
		int showType = intent.getIntExtra(
				"bearing.extra.show_push_type", 0);
		// Only show type 1 gets a click intent; any other type returns null.
		if (1 == showType) {
			Intent clickIntent = new Intent("bearing.push.clicked");
			// 参数传递
			clickIntent.putExtras(intent.getExtras());
			String clientKey = DeviceInfo.getClientKey(context);
			String udid = DeviceInfo.getUdid(context);
			clickIntent.putExtra("bearing.extra.show_push_client_key",
					clientKey);
			clickIntent.putExtra("bearing.extra.show_push_udid", udid);
			clickPending = PendingIntent.getBroadcast(context, rand.nextInt(),
					clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		return clickPending;
	}

	public static void subscribe(Context context) {
		PushPrefs prefs = new PushPrefs(context);
		prefs.setPushStatus(true);
		// If the push connection is available, the topic is the application id; otherwise the
		// service is started first.
		if (PushConnection.isAvailable(context)) {
			String appId = DeviceInfo.getApplicationId(context);
			// 发送订阅消息给推送服务
			Intent subIntent = new Intent("bearing.push.sub");
			subIntent.putExtra("bearing.extra.subscribe.topic", appId);
			subIntent.putExtra("bearing.extra.subscribe.package",
					context.getPackageName());
			context.sendBroadcast(subIntent);
		} else {
			context.startService(new Intent(context, PushService.class));
		}
	}

	/**
	 * 返回用户点击返回应用
	 * 
	 * @param context
	 * @param msgId
	 *            消息ID
	 */
	public static void reportClick(Context context, String msgId) {
		Intent clickIntent = new Intent(
				"bearing.push.clicked");
		String clientKey = DeviceInfo.getClientKey(context);
		String udid = DeviceInfo.getUdid(context);

		clickIntent.putExtra("bearing.extra.show_push_appid",
				DeviceInfo.getApplicationId(context));
		clickIntent.putExtra("bearing.extra.show_push_client_key", clientKey);
		clickIntent.putExtra("bearing.extra.show_push_udid", udid);
		clickIntent.putExtra("bearing.extra.show_push_msgid",
				msgId);
		context.sendBroadcast(clickIntent);

	}

	public static void unsubscribe(Context context) {
		PushPrefs prefs = new PushPrefs(context);
		prefs.setPushStatus(false);

		// Only the status flag and the service are changed; no unsubscribe broadcast is sent.
		context.stopService(new Intent(context, PushService.class));
	}


	/**
	 * 注册推送设备,以便应传消息时过滤设备
	 * @param context 
	 * @param alias
	 */
	public static void registerDevice(final Context context, final String alias) {
		PushConnection.execute(new Runnable() {
			
			@Override
			public void run() {
				// Same lazy DeviceConfig fill as BearingAgent.processingEvent, run on the
				// PushConnection executor before posting the alias.
				if (DeviceConfig.applicationId == null || DeviceConfig.clientKey == null 
						||DeviceConfig.channel == null || DeviceConfig.udid == null) {
					DeviceConfig.applicationId = DeviceInfo.getApplicationId(context);
					DeviceConfig.clientKey  = DeviceInfo.getClientKey(context);
					DeviceConfig.channel = DeviceInfo.getChannel(context);
					DeviceConfig.udid = DeviceInfo.getUdid(context);
				}
				HttpUtil.postAlias("https://api.analytics.example/api/v2/installations", alias);
			}
			
		});
		
	}
	
	public static void ping(Context context) {
		context.sendBroadcast(new Intent("bearing.push.ping"));
	}
}
