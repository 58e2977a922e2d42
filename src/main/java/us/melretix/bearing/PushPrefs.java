/*
 * Wraps a per-package SharedPreferences file for push settings. Push status defaults to enabled,
 * the server host to a fixed default, and the last update time to 0. sendOffline broadcasts a ping
 * response with online set to false.
 */
package us.melretix.bearing;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public final class PushPrefs {
	private  Context context;
	private SharedPreferences prefs;

	public PushPrefs(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("bearing_push_sdk_" + context.getPackageName(), Context.MODE_PRIVATE);
	}
	public final void setPushStatus(boolean enabled) {
		// commit writes synchronously, so the new status is stored when this returns.
		prefs.edit().putBoolean("_push_status", enabled).commit();
	}
	
	public final boolean isPushEnabled() {
		return prefs.getBoolean("_push_status", true);
	}

	public final String getServerIp() {
		return prefs.getString("_push_server_ip", "push.analytics.example");
	}
	public final void setLastUpdateTime(long time) {
		prefs.edit().putLong("lastUpdateTime", time).commit();
	}
	public final long getLastUpdateTime() {
		return prefs.getLong("lastUpdateTime", 0);
	}
	public final void sendOffline() {
		 Intent intent = new Intent("bearing.push.ping.resp");
		 intent.putExtra("online", false);
		 context.sendBroadcast(intent);
	}
}
