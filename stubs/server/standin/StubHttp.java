package standin;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in plumbing, not part of the app: one HTTP listener per port on 127.0.0.1, shared by the
 * stand-in servers, each of which adds its own paths. The listener is kept in the JVM's system
 * properties, so a second start in the same JVM (another Robolectric sandbox) reuses it.
 * Port 443 speaks HTTPS with the key and self-signed certificate in the JVM's trust store
 * (-Djavax.net.ssl.trustStore=stubs/analytics-tls.p12, -Djavax.net.ssl.trustStorePassword).
 */
public final class StubHttp {

	public static synchronized HttpServer on(int port) throws IOException {
		String key = "standin.http." + port;
		HttpServer server = (HttpServer) System.getProperties().get(key);
		if (server == null) {
			server = port == 443 ? https(port) : HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
			server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
			server.start();
			System.getProperties().put(key, server);
		}
		return server;
	}

	private static HttpsServer https(int port) throws IOException {
		try {
			char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
				keys.load(in, password);
			}
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
			keyManagers.init(keys, password);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(keyManagers.getKeyManagers(), null, null);
			HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
			server.setHttpsConfigurator(new HttpsConfigurator(ssl));
			return server;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/** Adds path to the listener on port; false when a stand-in already serves it (Java 17 lets a path be added twice). */
	public static synchronized boolean serve(int port, String path, HttpHandler handler) throws IOException {
		String key = "standin.http." + port + path;
		if (System.getProperties().containsKey(key)) {
			return false;
		}
		on(port).createContext(path, handler);
		System.getProperties().put(key, path);
		return true;
	}
}
