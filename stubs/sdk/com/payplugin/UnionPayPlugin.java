// Stand-in for the UnionPay payment plugin (com.payplugin.UnionPayPlugin): billing; with no plugin screen on the device startPay answers -1.
package com.payplugin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public final class UnionPayPlugin {

	private static final String TAG = "UnionPayPlugin";
	/** The action of the plugin's pay screen; the plugin counts as installed when an activity answers it. */
	public static final String ACTION_PAY = "com.payplugin.action.PAY";
	private static final int REQUEST_PAY = 10;

	/**
	 * Opens the plugin's pay screen for a result (its answer comes back to the activity's onActivityResult
	 * with the extra "pay_result"); -1 when no such screen is on the device.
	 */
	public static int startPay(Activity activity, String spId, String sysProvider, String orderInfo, String mode) {
		Intent intent = new Intent(ACTION_PAY);
		intent.putExtra("spId", spId);
		intent.putExtra("sysProvider", sysProvider);
		intent.putExtra("orderInfo", orderInfo);
		intent.putExtra("mode", mode);
		if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
			return -1;
		}
		activity.startActivityForResult(intent, REQUEST_PAY);
		return 0;
	}

	public static void install(Activity activity) {
		Log.i(TAG, "install: the stand-in has no plugin to install");
	}
}
