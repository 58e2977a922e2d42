/*
 * Keeps one MQTT connection per instance and routes all client work through one static
 * single-thread executor. As a result, construction, subscribing, unsubscribing, ping and
 * disconnect run one at a time in call order. The newest instance is held in current, which the
 * static subscribe and unsubscribe act on. Arriving messages are split into message_id and data
 * and passed to the message callback. Connects, subscriptions, online pings and messages all
 * record the time through PushPrefs using the static context, which setContext must supply first.
 */
package us.melretix.bearing.connection;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONException;
import org.json.JSONObject;

import us.melretix.bearing.PushPrefs;
import us.melretix.bearing.PushService;

/**
 * 推送长连接: MQTT, tcp://服务器:1883, client id 为设备udid, 每个应用ID为一个topic.
 * 消息体为 {"message_id":"...","data":"Base64编码的消息"}
 */
public class PushConnection {
	private static final String TAG = PushConnection.class.getCanonicalName();

	/**
	 * Static, and replaced once shut down, so an execute after release still runs.
	 */
	private static ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Set as soon as each constructor runs, before its client exists; the first queued task
	 * creates the client.
	 */
	private static PushConnection current;
	private static Context context;

	private MqttAsyncClient client;
	/**
	 * Topics subscribed so far, with duplicates ignored and insertion order kept. unsubscribe
	 * sends all of them and then clears the set.
	 */
	private final Set<String> topics = new LinkedHashSet<String>();
	/**
	 * volatile because setters run on the caller's thread while the client's callback thread and
	 * the executor read these fields.
	 */
	private volatile ConnectionCallback connectionCallback = new ConnectionCallback();
	private volatile MessageCallback messageCallback;

	public PushConnection(final String host, final String clientId, final String[] topics) {
		current = this;
		execute(new Runnable() {
			@Override
			public void run() {
				try {
					// The in-memory persistence keeps no in-flight state across process restarts.
					client = new MqttAsyncClient("tcp://" + host + ":1883", clientId, new MemoryPersistence());
					client.setCallback(new MqttCallback() {
						@Override
						public void connectionLost(Throwable cause) {
							connectionCallback.onConnectionLost(cause);
						}

						@Override
						public void messageArrived(String topic, MqttMessage message) throws Exception {
							// Records the time even if the message turns out to be malformed.
							touch();
							try {
								JSONObject json = new JSONObject(new String(message.getPayload(), "UTF-8"));
								if (messageCallback != null) {
									// A missing message_id or data throws JSONException, which
									// logs and drops the message. With no message callback set,
									// valid messages are dropped as well.
									messageCallback.onMessage(topic, json.getString("message_id"), json.getString("data"));
								}
							} catch (JSONException e) {
								Log.e(TAG, "bad push message", e);
							}
						}

						@Override
						public void deliveryComplete(IMqttDeliveryToken token) {
						}
					});
				} catch (MqttException e) {
					// On failure no topics are added and the client stays null.
					Log.e(TAG, "push client error:", e);
					return;
				}
				// Runs in the same task, after the client exists: connects, then subscribes the
				// constructor's topics.
				add(topics);
			}
		});
	}

	/** 推送服务是否已在运行 */
	public static boolean isAvailable(Context context) {
		// Compares every running service's class name with PushService's name.
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (PushService.class.getName().equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/** 应答与回包使用的Context */
	public static void setContext(Context context) {
		// Keeps the application context, so no activity is held.
		PushConnection.context = context.getApplicationContext();
	}

	public static synchronized void execute(Runnable task) {
		// Replaced lazily, so release followed by execute creates a fresh executor.
		if (executor.isShutdown()) {
			executor = Executors.newSingleThreadExecutor();
		}
		executor.execute(task);
	}

	public static synchronized void release() {
		// Tasks already queued still run to completion; the next execute creates a new executor.
		executor.shutdown();
	}

	public static void subscribe(final String... topics) {
		// current is read at call time, so a connection created later won't get these topics
		// unless they are passed to its constructor.
		final PushConnection connection = current;
		if (connection != null) {
			execute(new Runnable() {
				@Override
				public void run() {
					connection.add(topics);
				}
			});
		}
	}

	public static void unsubscribe() {
		final PushConnection connection = current;
		if (connection != null) {
			execute(new Runnable() {
				@Override
				public void run() {
					try {
						// Nothing is sent when there are no topics. On failure the topics stay
						// recorded.
						if (!connection.topics.isEmpty()) {
							connection.client.unsubscribe(connection.topics.toArray(new String[0])).waitForCompletion();
							connection.topics.clear();
						}
					} catch (MqttException e) {
						Log.e(TAG, "push unsubscribe error:", e);
					}
				}
			});
		}
	}

	public void setConnectionCallback(ConnectionCallback connectionCallback) {
		this.connectionCallback = connectionCallback;
	}

	public void setMessageCallback(MessageCallback messageCallback) {
		this.messageCallback = messageCallback;
	}

	/** 检查连接, 以 bearing.push.ping.resp 广播应答 */
	public void ping() {
		execute(new Runnable() {
			@Override
			public void run() {
				// Also counts as offline when the client was never created.
				boolean online = client != null && client.isConnected();
				if (online) {
					touch();
				}
				Intent intent = new Intent("bearing.push.ping.resp");
				intent.putExtra("online", online);
				// Sent from the stored application context, so setContext must have run first.
				context.sendBroadcast(intent);
			}
		});
	}

	public void disconnect() {
		execute(new Runnable() {
			@Override
			public void run() {
				// Clears current only while it still refers to this instance, so a newer
				// connection stays reachable by subscribe.
				if (current == PushConnection.this) {
					current = null;
				}
				try {
					if (client.isConnected()) {
						client.disconnect().waitForCompletion();
					}
					client.close();
				} catch (MqttException e) {
					Log.e(TAG, "push disconnect error:", e);
				}
			}
		});
	}

	/**
	 * Connects first if needed, waits for completion, and calls onConnected only on that connect.
	 * New topics are subscribed with QoS 1 each; for example, two topics send {1, 1}. Topics are
	 * recorded only after the subscription completes.
	 */
	private void add(String[] newTopics) {
		try {
			if (!client.isConnected()) {
				client.connect().waitForCompletion();
				connectionCallback.onConnected();
			}
			if (newTopics.length > 0) {
				int[] qos = new int[newTopics.length];
				Arrays.fill(qos, 1);
				client.subscribe(newTopics, qos).waitForCompletion();
				Collections.addAll(topics, newTopics);
			}
			touch();
		} catch (MqttException e) {
			// An error at any step is logged, and the time is not recorded.
			Log.e(TAG, "push connect error:", e);
		}
	}

	/**
	 * Static so the MQTT callback can call it; it uses the static context.
	 */
	private static void touch() {
		new PushPrefs(context).setLastUpdateTime(System.currentTimeMillis());
	}
}
