// Stand-in for WeChat's SDK entry (com.tencent.mm.sdk.openapi.IWXAPI): talks to the WeChat app on the device.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	/** Hands the request to WeChat; true when it was sent. */
	boolean sendReq(SendMessageToWX.Req req);

	/** Whether the WeChat app is on the device. */
	boolean isWXAppInstalled();
}
