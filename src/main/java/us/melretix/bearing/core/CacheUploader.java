/*
 * Runnable that uploads one cache file of events and then reports the HTTP status through an
 * UploadCallback. It makes sure DeviceConfig is filled, reads the file, adds DeviceConfig.extra
 * under key "g", and posts the JSON. The post happens only when the payload has an "i", "e" or "r"
 * key. The file is deleted after a 200 or 201 response, and on any other status it stays on disk.
 */
package us.melretix.bearing.core;

import android.content.Context;
import android.util.Log;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class CacheUploader implements Runnable {
	private final String tag = CacheUploader.class.getCanonicalName();
	private Context context;
	private UploadCallback callback;
    private File file = null;


	public CacheUploader(Context context, File file, UploadCallback callback) {
		this.context = context;
        this.file = file;
		this.callback = callback;
	}

	public void run() {
		if (DeviceConfig.applicationId == null
				|| DeviceConfig.clientKey == null
				|| DeviceConfig.channel == null || DeviceConfig.udid == null) {
			DeviceConfig.applicationId = DeviceInfo
					.getApplicationId(this.context);
			DeviceConfig.clientKey = DeviceInfo.getClientKey(this.context);
			DeviceConfig.channel = DeviceInfo.getChannel(this.context);
			DeviceConfig.udid = DeviceInfo.getUdid(this.context);
		}
        String payload = CacheFiles.read(this.file);

		// A missing or empty file ends the run with no request and no callback.
		if (payload != null && payload.length() > 0) {
            String url;
			try {
				JSONObject json = new JSONObject(payload);
				json.put("g", DeviceConfig.extra);

                payload = json.toString();

				// A payload holding only "g" and none of these keys is not sent, and the file
				// stays.
				if (json.has("i") || json.has("e") || json.has("r")) {
                    url = "https://api.analytics.example/api/v2/";

                } else {
                    return;
                }

			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}

            // Receives -1 when the request threw, so the callback can get -1 as well as real HTTP
            // codes.
            int statusCode = HttpUtil.postJson(url, payload);
            switch (statusCode) {
                case 200:
                    // The field is cleared only when the delete succeeds, so a failed delete keeps
                    // the reference.
                    if (this.file.delete()) {
                        this.file = null;
                    }
                    break;
                case 201:
                    if (this.file.delete()) {
                        this.file = null;
                    }
                    break;
                default:
                    Log.e(this.tag, url + " http return error!");
                    break;
			}
            callback.onStatus(statusCode);

		}
	}
}
