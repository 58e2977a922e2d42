/*
 * HTTP client for ad requests. create builds it with 15-second connect and read timeouts and the
 * given user agent, execute runs a request, and release shuts down the connection manager.
 */
package com.mellerex.ad;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 广告请求用的HTTP客户端，用完需release
 */
final class AdHttpClient {

	private final DefaultHttpClient client;

	private AdHttpClient(DefaultHttpClient client) {
		this.client = client;
	}

	static AdHttpClient create(Context ctx, String userAgent) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 15000);
		HttpConnectionParams.setSoTimeout(params, 15000);
		HttpProtocolParams.setUserAgent(params, userAgent);
		// These timeouts are shorter than the 20 seconds used by the app's HttpClientWrapper.
		return new AdHttpClient(new DefaultHttpClient(params));
	}

	HttpResponse execute(HttpUriRequest request) throws IOException {
		return client.execute(request);
	}

	/**
	 * Call once after the response has been consumed. Shutting the manager down ends every
	 * connection this client opened, so the next request needs a new client from create.
	 */
	void release() {
		client.getConnectionManager().shutdown();
	}
}
