// Stand-in for YiXin's SDK factory (im.yixin.sdk.api.YXAPIFactory): "installed" asks the PackageManager; a sent request is logged.
package im.yixin.sdk.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public final class YXAPIFactory {

	private static final String TAG = "YXAPI";
	private static final String YIXIN_PACKAGE = "im.yixin";

	public static IYXAPI createYXAPI(final Context context, final String appId) {
		return new IYXAPI() {

			@Override
			public boolean registerApp() {
				Log.i(TAG, "registerApp " + appId);
				return true;
			}

			// Only logs the request and answers true, where YiXin's SDK hands it to the YiXin app.
			@Override
			public boolean sendRequest(SendMessageToYX.Req req) {
				Log.i(TAG, "sendRequest " + req.transaction + " scene=" + req.scene + " title=" + req.message.title
						+ " url=" + req.message.messageData.webPageUrl);
				return true;
			}

			@Override
			public boolean isYXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo(YIXIN_PACKAGE, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}
		};
	}
}
