// Stands in for the statistics server api.analytics.example (uploads, activation, installations, debug test posts).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Receives what us.melretix.bearing sends and appends each request, one line
 * "METHOD path X-Bearing-Base body status", to target/standin/analytics.txt; GET /standin/analytics lists it.
 * Activation answers true for the application ids in stubs/data/analytics-apps.txt. An upload of
 * events from a device that has sent no device data ("i") yet is answered 424 (CacheUploader then keeps
 * its cache and resends the device data), any other upload 201. GET /standin/unavailable has the next activation
 * check answered 503, as a server that is down would.
 */
public final class AnalyticsServer implements HttpHandler {

	static final File LOG = new File("target/standin/analytics.txt");

	/** udids whose uploads carried device data */
	private final Set<String> devices = new HashSet<String>();

	private boolean unavailable;

	public static void start() throws IOException {
		AnalyticsServer server = new AnalyticsServer();
		if (StubHttp.serve(443, "/api/v2/", server)) {
			LOG.getParentFile().mkdirs();
			LOG.delete();
			StubHttp.serve(443, "/standin/analytics", server);
			StubHttp.serve(443, "/standin/unavailable", server);
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String base = String.valueOf(exchange.getRequestHeaders().getFirst("X-Bearing-Base"));
		String body = read(exchange.getRequestBody());
		int status = 200;
		String answer = "";
		synchronized (AnalyticsServer.class) {
			if (path.equals("/standin/analytics")) {
				answer = LOG.exists() ? new String(Files.readAllBytes(LOG.toPath()), StandardCharsets.UTF_8) : "";
			} else if (path.equals("/standin/unavailable")) {
				unavailable = true;
			} else if (path.equals("/api/v2/active") && unavailable) {
				unavailable = false;
				status = 503;
			} else if (path.equals("/api/v2/active")) {
				List<String> apps = Files.readAllLines(Paths.get("stubs/data/analytics-apps.txt"));
				answer = String.valueOf(apps.contains(base.split("\\|")[0]));
			} else if (path.equals("/api/v2/") && !knownDevice(base, body)) {
				status = 424;
			} else if (path.equals("/api/v2/")) {
				status = 201;
			}
			if (!path.startsWith("/standin/")) {
				OutputStream log = new FileOutputStream(LOG, true);
				log.write((exchange.getRequestMethod() + " " + path + " " + base + " " + body + " " + status + "\n")
						.getBytes(StandardCharsets.UTF_8));
				log.close();
			}
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private boolean knownDevice(String base, String body) {
		String udid = base.substring(base.lastIndexOf('|') + 1);
		if (body.contains("\"i\":[")) {
			devices.add(udid);
		}
		return devices.contains(udid);
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		return out.toString("UTF-8");
	}
}
