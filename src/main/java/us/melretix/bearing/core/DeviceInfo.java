/*
 * Static helpers that gather device and app facts for reports: timestamps, version data, screen
 * size, carrier, network type, hashed device IDs, channel and push status. They also read the
 * application id, client key and channel from manifest meta-data and derive a stable udid.
 * Manifest lookups log and return a fallback value instead of throwing. Callers such as
 * ActivationChecker and CacheUploader copy these values into DeviceConfig.
 */
package us.melretix.bearing.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import us.melretix.bearing.report.DeviceData;

public final class DeviceInfo {
	public static String timestamp() {
		// Formats the current time as date, time and zone offset, using the device's default
		// locale.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZZ", Locale.getDefault());
		return formatter.format(new Date());
	}

	/**
	 * Truncates milliseconds to whole seconds: 1999 gives "1" and -1500 gives "-1".
	 */
	public static String toSeconds(final long diff) {
		return String.valueOf(diff / 1000L);
	}

	/**
	 * Fills a DeviceData from Build, the resources, the telephony service and the connectivity
	 * service. It sets DeviceConfig.channel as a side effect when that field is still null.
	 */
	public static DeviceData collectDeviceData(final Context context) {
		DeviceData result = new DeviceData();
		result.time = timestamp();
		result.versionName = getVersionName(context);
		result.versionCode = getVersionCode(context);
		result.osVersion = Build.VERSION.RELEASE;
		result.model = Build.MODEL;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        String[] display = new String[]{Integer.toString(metrics.widthPixels), Integer.toString(metrics.heightPixels)};
		result.width = display[0];
		result.height = display[1];

		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		result.networkOperator = telephony.getNetworkOperator();

		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        final String CONNECTIVITY_DISCONNECTED = "Disconnected";

        // On mobile, the subtype name (such as "LTE") is used; other links report their type name
        // (such as "WIFI"); no active link gives "Disconnected".
        if ((activeNetworkInfo != null) && (activeNetworkInfo.isConnectedOrConnecting())) {
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                result.networkType = activeNetworkInfo.getSubtypeName();
            } else {
                result.networkType = activeNetworkInfo.getTypeName();
            }
        } else {
            result.networkType = CONNECTIVITY_DISCONNECTED;
        }

        // The raw device ID is never stored. It becomes a name-based UUID, so the same ID always
        // maps to the same UUID. A GSM phone fills only imei and a CDMA phone fills only meid; the
        // other field, or both when there is no ID, is "0".
        result.imei = ((telephony.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM)
                && (getDeviceId(context) != null) ? UUID.nameUUIDFromBytes(getDeviceId(context).getBytes()).toString() : "0");
        result.meid = ((telephony.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA)
                && (getDeviceId(context) != null) ? UUID.nameUUIDFromBytes(getDeviceId(context).getBytes()).toString() : "0");

		if (DeviceConfig.channel == null) {
			DeviceConfig.channel = getChannel(context);
		}
        result.channel = DeviceConfig.channel;
		// Push status is "yes" exactly when shared_prefs/bearing_sub.xml exists beside the app's
		// files directory.
		File sharedPreferencesFileLocation = new File(context.getFilesDir().getParentFile(), "shared_prefs/bearing_sub.xml");
        String tip = String.format("推送状态检查:%s", sharedPreferencesFileLocation.exists());
		result.pushStatus = (sharedPreferencesFileLocation.exists() ? "yes" : "no");
		return result;
	}

	public static String getApplicationId(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			// A missing key, or a null metaData bundle that throws on access, both end in the
			// NullPointerException branch and return "unknown_app_id".
			String appId = metaData.getString("BEARING_APPLICATION_ID");
            if (appId == null) {
                throw new NullPointerException();
            }
            return appId;
		} catch (NullPointerException e) {
			Log.e("BearingAgent", "哟.需要设置BEARING_APPLICATION_ID的说~");
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("BearingAgent", "getApplicationId.NameNotFoundException", e);
		}
		return "unknown_app_id";
	}

	public static String getClientKey(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            String clientKey = ai.metaData.getString("BEARING_CLIENT_KEY");
			if (clientKey == null) {
				throw new NullPointerException();
			}
			return clientKey;
		} catch (NullPointerException e) {
			Log.e("BearingAgent", "哟.需要设置BEARING_CLIENT_KEY的说~");
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("BearingAgent", "getClientKey.NameNotFoundException", e);
		}
		return "unknown_client_key";
	}

	/**
	 * Unlike the two getters above, a missing key returns null, not a placeholder. That null is
	 * why callers test DeviceConfig.channel for null before reloading.
	 */
	public static String getChannel(Context context) {
		try {

			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
            return ai.metaData.getString("BEARING_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("BearingAgent", "getClientKey.NameNotFoundException", e);
		} catch (NullPointerException e) {
			Log.e("BearingAgent", "哟.需要设置BEARING_CHANNEL的说~");
		}
		return null;
	}

	/**
	 * Tries the device ID, then ANDROID_ID, then a random UUID kept in the "udid" preferences. A
	 * real ID is hashed to a name-based UUID. The stored random UUID is returned as it is and
	 * stays the same across calls once written.
	 */
	public static String getUdid(Context context) {
        String udid = getDeviceId(context);
        if (udid == null || udid.length() ==0) {
            udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        if (udid == null || udid.length() == 0) {
            SharedPreferences prefs = context.getSharedPreferences("udid", Context.MODE_PRIVATE);
            if (!prefs.contains("udid")){
                // commit writes synchronously, so the getString just below sees the new value.
                prefs.edit().putString("udid", UUID.randomUUID().toString()).commit();
            }
            udid = prefs.getString("udid", "");
        } else {
            udid = UUID.nameUUIDFromBytes(udid.getBytes()).toString();
        }
        return udid;

	}

	/**
	 * versionCode is returned as text, for example 42 becomes "42".
	 */
	private static String getVersionCode(Context context) {
		String version;
        try {
			version = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("BearingAgent", "getAppVersioinCode.NameNotFoundException", e);
			version = "unknown_app_version_code";
		}

		return version;
	}

	private static String getVersionName(Context context) {
		String version;
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("BearingAgent", "getAppVersioinName.NameNotFoundException", e);
			version = "unknown_app_version_name";
		}

		return version;
	}

	private static String getDeviceId(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
}
