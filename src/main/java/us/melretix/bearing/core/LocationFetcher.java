/*
 * Runnable that looks up the device's coarse location from the map service's IP endpoint and
 * passes a three-part "a|b|c" address to an AddressCallback. It sends "||" when the service
 * reports a non-zero status or when anything fails. Its static helpers read BEARING_BAIDU_AK from
 * manifest meta-data. run itself uses DeviceConfig.baiduAk, which must be set beforehand.
 */
package us.melretix.bearing.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

public final class LocationFetcher implements Runnable {
	private AddressCallback callback;

	public LocationFetcher(AddressCallback originCallback) {
		callback = originCallback;
	}

	/**
	 * True only when meta-data exists and has the key, even if the value is empty.
	 */
	public static boolean hasBaiduAk(Context context) {
    	try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
    		return ai.metaData != null && ai.metaData.containsKey("BEARING_BAIDU_AK");
    	} catch (PackageManager.NameNotFoundException e) {
    	}
    	return false;
    }

	/**
	 * Returns "" when meta-data is absent or the package is not found, but null when meta-data
	 * exists without the key.
	 */
	public static String getBaiduAk(Context context) {
		Bundle metaData = null;
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (null != ai)
				metaData = ai.metaData;
			if (null != metaData) {
				return metaData.getString("BEARING_BAIDU_AK");
			} else {
				throw new NullPointerException();
			}
		} catch (NullPointerException e) {
			Log.e("BearingAgent", "哟.亲,需要设置BEARING_BAIDU_AK的说~");
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("BearingAgent", "getBaiduAK.NameNotFoundException", e);
		}
		return "";
	}

	@Override
	public final void run() {
		// With a null DeviceConfig.baiduAk, the query carries the text "null".
		String result = HttpUtil.get(String.format("https://api.map.baidu.com/location/ip?ak=%s", DeviceConfig.baiduAk));
		try {
			// A null body from HttpUtil.get, or a malformed one, throws here and ends in the
			// catch, which sends "||".
			JSONObject json = new JSONObject(result);
			if(json.getInt("status") == 0){
				// keep the first three "|"-separated parts of the address
				String[] s = json.getString("address").split("\\|");
				// "A|B|C|D" gives "A|B|C". With fewer than three parts the index throws, and the
				// catch sends "||".
				String address = String.format("%s|%s|%s", s[0], s[1],s[2]);
				callback.onAddress(address);
			} else {
				String error = "baidu api error:" + json.toString();
				callback.onAddress("||");
			}
		} catch (Exception e) {
			e.printStackTrace();
			callback.onAddress("||");
		}
	}
}
