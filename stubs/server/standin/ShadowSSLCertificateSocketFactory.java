// Stands in for the device's TLS sockets behind android.net.SSLCertificateSocketFactory (android-all's need the device's native Conscrypt).
package standin;

import android.net.SSLCertificateSocketFactory;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The JVM's own TLS socket (trust store -Djavax.net.ssl.trustStore), with the factory's host name check. */
@Implements(SSLCertificateSocketFactory.class)
public class ShadowSSLCertificateSocketFactory {

	@Implementation
	protected Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		Socket ssl = ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, host, port, autoClose);
		SSLCertificateSocketFactory.verifyHostname(ssl, host);
		return ssl;
	}
}
