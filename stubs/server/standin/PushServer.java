// Stands in for the push server: an MQTT broker (moquette) on 127.0.0.1:1883 and the open-count endpoint (HTTPS, 443).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import com.google.gson.JsonObject;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * The broker carries the app's topics (one per application id); {@link #publish} sends one message as the push
 * server does: {"message_id":id,"data":Base64(json)}. POST https://api.push.example/api/v2/messages/open_count
 * (form message_id) is kept; GET on the same path lists the ids it got, one per line.
 * Run: java standin.PushServer  (serves) or  java standin.PushServer TOPIC MESSAGE_ID JSON  (publishes one message).
 */
public final class PushServer {

	public static synchronized void start() throws IOException {
		if (System.getProperties().get("standin.mqtt.1883") == null) {
			Properties config = new Properties();
			config.setProperty("host", "127.0.0.1");
			config.setProperty("port", "1883");
			config.setProperty("persistence_enabled", "false");
			Server broker = new Server();
			broker.startServer(new MemoryConfig(config));
			System.getProperties().put("standin.mqtt.1883", broker);
		}
		StubHttp.serve(443, "/api/v2/messages/open_count", new HttpHandler() {
			private final StringBuilder ids = new StringBuilder();

			@Override
			public void handle(HttpExchange exchange) throws IOException {
				if ("POST".equals(exchange.getRequestMethod())) {
					for (String pair : read(exchange.getRequestBody()).split("&")) {
						if (pair.startsWith("message_id=")) {
							synchronized (ids) {
								ids.append(URLDecoder.decode(pair.substring(11), "UTF-8")).append('\n');
							}
						}
					}
				}
				byte[] body;
				synchronized (ids) {
					body = ids.toString().getBytes(StandardCharsets.UTF_8);
				}
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
	}

	/** Publishes one push message (json: {"type":..,"data":{..}}) to topic through the broker. */
	public static void publish(String topic, String messageId, String json) throws Exception {
		MqttClient client = new MqttClient("tcp://127.0.0.1:1883", "standin-" + System.nanoTime(), new MemoryPersistence());
		client.connect();
		String data = Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
		JsonObject payload = new JsonObject();
		payload.addProperty("message_id", messageId);
		payload.addProperty("data", data);
		client.publish(topic, payload.toString().getBytes(StandardCharsets.UTF_8), 1, false);
		client.disconnect();
		client.close();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}

	public static void main(String[] args) throws Exception {
		if (args.length == 3) {
			publish(args[0], args[1], args[2]);
		} else {
			start();
		}
	}
}
