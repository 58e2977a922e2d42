// Stand-in for Baidu's map SDK engine (com.baidu.mapapi.BMapManager): nothing to start, the map stand-in draws by itself.
package com.baidu.mapapi;

import android.app.Application;
import android.util.Log;

public class BMapManager {

	private static final String TAG = "BMapManager";

	public BMapManager(Application application) {
	}

	public void init(String key, MKGeneralListener listener) {
		Log.i(TAG, "init key=" + key);
	}

	public void start() {
		Log.i(TAG, "start");
	}
}
