/*
 * Runnable that fetches the app's activation flag from the analytics endpoint, stores it, and
 * reports it through an ActivationCallback. It keeps a month-day stamp in the "bearing_pref"
 * preferences and skips the request when the stamp matches today. It also fills any missing
 * DeviceConfig fields before the request, because HttpUtil.get builds its identity header from
 * them.
 */
package us.melretix.bearing.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class ActivationChecker implements Runnable {
	private Context context;
	private ActivationCallback callback;
	private SharedPreferences preferences;

	public ActivationChecker(Context context, ActivationCallback callback) {
		this.context = context;
		this.preferences = this.context.getSharedPreferences(
				"bearing_pref", 0);
		this.callback = callback;
	}

	private static String todayDate() {
		return new SimpleDateFormat("MM-dd").format(new Date());
	}

	public final void run() {
		Boolean active;
		// The stamp is month and day only, for example "03-15", compared case-insensitively. On a
		// first run the default "" never matches, so the request goes ahead.
		if (!preferences.getString("bearing_check_active_date", "").equalsIgnoreCase(todayDate())) {
			String url;

			// If any one field is null, all four are reloaded from the manifest and device.
			if (DeviceConfig.applicationId == null
					|| DeviceConfig.clientKey == null
					|| DeviceConfig.channel == null
					|| DeviceConfig.udid == null) {
				DeviceConfig.applicationId = DeviceInfo.getApplicationId(this.context);
				DeviceConfig.clientKey = DeviceInfo.getClientKey(this.context);
				DeviceConfig.channel = DeviceInfo.getChannel(this.context);
				DeviceConfig.udid = DeviceInfo.getUdid(this.context);
			}

			url = "https://api.analytics.example/api/v2/active";
			String result = HttpUtil.get(url);
			// Nothing is stored and no callback fires, so a later run on the same day tries again.
			if (result == null) {
				return;
			}
			// Only a body equal to "true", in any case, gives true; "1" or "yes" gives false.
			active = Boolean.valueOf(result);
			preferences
					.edit()
					.putBoolean("bearing_check_active", active)
					.putString("bearing_check_active_date", todayDate())
					.commit();
			// The callback fires only after a fresh fetch, never on a day that is already stamped.
			callback.onActivationResult(active);
		}
	}
}
