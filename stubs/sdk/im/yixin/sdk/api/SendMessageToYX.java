// Stand-in for YiXin's SDK send request (im.yixin.sdk.api.SendMessageToYX).
package im.yixin.sdk.api;

public final class SendMessageToYX {

	public static class Req {
		public String transaction;
		public YXMessage message;
		/** 0 for a chat, 1 for moments. */
		public int scene;
	}
}
