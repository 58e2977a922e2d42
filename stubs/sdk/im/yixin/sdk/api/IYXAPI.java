// Stand-in for YiXin's SDK entry (im.yixin.sdk.api.IYXAPI): talks to the YiXin app on the device.
package im.yixin.sdk.api;

public interface IYXAPI {

	boolean registerApp();

	/** Hands the request to YiXin; true when it was sent. */
	boolean sendRequest(SendMessageToYX.Req req);

	/** Whether the YiXin app is on the device. */
	boolean isYXAppInstalled();
}
