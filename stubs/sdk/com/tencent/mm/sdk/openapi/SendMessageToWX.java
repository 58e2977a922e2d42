// Stand-in for WeChat's SDK send request (com.tencent.mm.sdk.openapi.SendMessageToWX).
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {

	public static class Req {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		/** WXSceneSession for a chat, WXSceneTimeline for moments. */
		public int scene;
	}
}
