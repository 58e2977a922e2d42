/*
 * Wraps a DefaultHttpClient whose user agent and timeouts are fixed at construction. Callers get
 * an instance from newInstance, run requests with execute, and must call close to shut down its
 * connection manager.
 */
package com.dorrabex.ticket.net;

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
 * 带User-Agent的HTTP客户端，用完调用close释放连接
 */
public final class HttpClientWrapper {
	private final DefaultHttpClient client;

	private HttpClientWrapper(String userAgent) {
		HttpParams params = new BasicHttpParams();
		// The connect and read phases each time out after 20000 ms, so a stalled server fails a
		// call within 20 seconds per phase.
		HttpConnectionParams.setConnectionTimeout(params, 20000);
		HttpConnectionParams.setSoTimeout(params, 20000);
		HttpProtocolParams.setUserAgent(params, userAgent);
		client = new DefaultHttpClient(params);
	}

	public static HttpClientWrapper newInstance(Context context, String userAgent) {
		return new HttpClientWrapper(userAgent);
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return client.execute(request);
	}

	/**
	 * This ends the wrapper's use: ApiClient creates a new wrapper for every request and closes it
	 * in finally.
	 */
	public void close() {
		client.getConnectionManager().shutdown();
	}
}
