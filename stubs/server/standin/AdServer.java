// Stand-in for the ad server (client.service.example: HTTPS on 443, pictures on 80): ads, their pictures and the statistics upload.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

/**
 * Port 443 (HTTPS), as the app's requests go:
 * GET  /adservice/qryMobileNew.htm  {"resultlist":[…]}: the ads the data file lists for appid (none for an app
 *                                   it doesn't list); 403 when a listed app's hashcode is not MD5(appid+secret+timestamp).
 * POST /adservice/uploaddata.htm    gzipped statistics JSON; keeps its list entries (same hashcode check).
 * GET  /adservice/stats             the kept entries, as a JSON array.
 * Port 80, as the data file's picture links (http://) go:
 * GET  /adservice/pic/NAME          a plain one-colour PNG of the size and colour the data file gives NAME.
 */
public final class AdServer {

	private final JsonObject data;
	private final JsonArray received = new JsonArray();

	private AdServer(JsonObject data) {
		this.data = data;
	}

	public static void main(String[] args) throws Exception {
		start();
	}

	public static void start() throws IOException {
		AdServer server = new AdServer(JsonParser.parseString(
				new String(Files.readAllBytes(Paths.get("stubs/data/ads.json")), StandardCharsets.UTF_8)).getAsJsonObject());
		if (!StubHttp.serve(443, "/adservice/qryMobileNew.htm", server::query)) {
			return;
		}
		StubHttp.serve(80, "/adservice/pic/", server::picture);
		StubHttp.serve(443, "/adservice/uploaddata.htm", server::upload);
		StubHttp.serve(443, "/adservice/stats", server::stats);
	}

	private void query(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		JsonObject app = app(params.get("appid"));
		if (app != null && !signed(params.get("appid"), app, params.get("timestamp"), params.get("hashcode"))) {
			reply(exchange, 403, "text/plain", "bad hashcode".getBytes(StandardCharsets.UTF_8));
			return;
		}
		JsonArray list = new JsonArray();
		if (app != null) {
			for (JsonElement id : app.getAsJsonArray("ads")) {
				for (JsonElement ad : data.getAsJsonArray("ads")) {
					if (ad.getAsJsonObject().get("ad_id").getAsInt() == id.getAsInt()) {
						list.add(ad);
					}
				}
			}
		}
		JsonObject answer = new JsonObject();
		answer.add("resultlist", list);
		reply(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void picture(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/adservice/pic/".length());
		JsonObject picture = data.getAsJsonObject("pictures").getAsJsonObject(name);
		if (picture == null) {
			reply(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		BufferedImage image = new BufferedImage(picture.get("width").getAsInt(), picture.get("height").getAsInt(),
				BufferedImage.TYPE_INT_RGB);
		int rgb = Color.decode(picture.get("color").getAsString()).getRGB();
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		reply(exchange, 200, "image/png", png.toByteArray());
	}

	private void upload(HttpExchange exchange) throws IOException {
		JsonObject stats = JsonParser.parseReader(new InputStreamReader(
				new GZIPInputStream(exchange.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonObject();
		String appId = stats.has("app_id") ? stats.get("app_id").getAsString() : null;
		JsonObject app = app(appId);
		if (app != null && !signed(appId, app, stats.get("timestamp").getAsString(), stats.get("hashcode").getAsString())) {
			reply(exchange, 403, "text/plain", "bad hashcode".getBytes(StandardCharsets.UTF_8));
			return;
		}
		synchronized (received) {
			received.addAll(stats.getAsJsonArray("list"));
		}
		reply(exchange, 200, "application/json", ("{\"resultcount\":" + stats.getAsJsonArray("list").size() + "}").getBytes(StandardCharsets.UTF_8));
	}

	private void stats(HttpExchange exchange) throws IOException {
		synchronized (received) {
			reply(exchange, 200, "application/json; charset=utf-8", received.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private JsonObject app(String appId) {
		JsonObject apps = data.getAsJsonObject("apps");
		return appId != null && apps.has(appId) ? apps.getAsJsonObject(appId) : null;
	}

	private static boolean signed(String appId, JsonObject app, String timestamp, String hashcode) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					(appId + app.get("secret").getAsString() + timestamp).getBytes(StandardCharsets.UTF_8));
			return String.format("%032X", new BigInteger(1, digest)).equals(hashcode);
		} catch (Exception e) {
			return false;
		}
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
