package standin;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * Stand-in plumbing, not part of the app: one HTTP listener per port on 127.0.0.1, shared by the
 * stand-in servers, each of which adds its own paths. The listener is kept in the JVM's system
 * properties, so a second start in the same JVM (another Robolectric sandbox) reuses it.
 */
public final class StubHttp {

	public static synchronized HttpServer on(int port) throws IOException {
		String key = "standin.http." + port;
		HttpServer server = (HttpServer) System.getProperties().get(key);
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
			server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
			server.start();
			System.getProperties().put(key, server);
		}
		return server;
	}

	/** Adds path to the listener on port; false when a stand-in already serves it. */
	public static synchronized boolean serve(int port, String path, HttpHandler handler) throws IOException {
		try {
			on(port).createContext(path, handler);
			return true;
		} catch (IllegalArgumentException alreadyServed) {
			return false;
		}
	}
}
