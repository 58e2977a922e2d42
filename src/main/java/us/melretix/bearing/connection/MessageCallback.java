/*
 * Receives each push message's topic, message_id and still Base64-encoded data from
 * PushConnection.
 */
package us.melretix.bearing.connection;

/**
 * 推送消息回调
 */
public interface MessageCallback {

	void onMessage(String topic, String msgId, String data);
}
