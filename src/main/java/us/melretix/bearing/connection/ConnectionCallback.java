/*
 * Push connection status callback whose methods do nothing, so subclasses override only what they
 * need. PushConnection uses it as its default.
 */
package us.melretix.bearing.connection;

/**
 * 推送连接状态回调, 默认不做处理
 */
public class ConnectionCallback {

	public void onConnected() {
	}

	public void onConnectionLost(Throwable cause) {
	}
}
