// Stand-in for WeChat's SDK factory (com.tencent.mm.sdk.openapi.WXAPIFactory): "installed" asks the PackageManager; a sent request is logged.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public final class WXAPIFactory {

	private static final String TAG = "WXAPI";
	private static final String WECHAT_PACKAGE = "com.tencent.mm";

	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String id) {
				Log.i(TAG, "registerApp " + id);
				return true;
			}

			// Only logs the request and answers true, where WeChat's SDK hands it to the WeChat
			// app.
			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				Log.i(TAG, "sendReq " + req.transaction + " scene=" + req.scene + " title=" + req.message.title
						+ " url=" + req.message.mediaObject.webpageUrl);
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}
		};
	}
}
