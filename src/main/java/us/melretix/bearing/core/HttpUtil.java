/*
 * Thin wrapper over one shared Apache HttpClient that sends the SDK's GET and POST requests. Each
 * request except postMessageId builds its "X-Bearing-Base" header, "appId|clientKey|android|udid",
 * from DeviceConfig, so that state must be filled first. The POST helpers return the HTTP status,
 * or -1 when an exception occurs. get returns the body only on a 200 response. Entities are
 * consumed so the pooled connection can be reused.
 */
package us.melretix.bearing.core;

import android.net.SSLCertificateSocketFactory;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public final class HttpUtil {
	/**
	 * One client shared by every caller. Its ThreadSafeClientConnManager lets the Runnables in
	 * this package use it from several threads.
	 */
	private static final HttpClient httpClient;

	static {
		HttpParams httpParams = new BasicHttpParams();
		// Turning off stale checking skips a check on each request. The 10 s limits apply to
		// connecting and to each socket read.
		HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpConnectionParams.setSoTimeout(httpParams, 10000);
		HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
		// Redirects are not followed, so a 3xx status reaches the caller as it is.
		HttpClientParams.setRedirecting(httpParams, false);

		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		registry.register(new Scheme("https",
				SSLCertificateSocketFactory.getHttpSocketFactory(10000, null),
				443));
		ClientConnectionManager manager = new ThreadSafeClientConnManager(
				httpParams, registry);

		httpClient = new DefaultHttpClient(manager, httpParams);
	}

	/**
	 * Sends the JSON string as a UTF-8 body and returns the status code, or -1 on any caught I/O,
	 * protocol or parse error.
	 */
	public static int postJson(String url, String json) {
		HttpPost httpPost = new HttpPost(url);
		try {
			StringEntity entity = new StringEntity(json, "UTF-8");
			entity.setContentType("application/x-www-form-urlencoded");

			// The header is built from DeviceConfig at call time. A null field appears as the text
			// "null", for example "a1|null|android|u1".
			httpPost.addHeader("X-Bearing-Base", buildBaseHeader());
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json; charset=UTF-8");
			httpPost.setEntity(entity);

			String post = String.format("%s post header > %s", url, buildBaseHeader());
			String postBody = String.format("%s post > %s", url, json);

			HttpResponse resp = httpClient.execute(httpPost);
			// Consuming the body releases the connection back to the pool before the method
			// returns.
			if (resp.getEntity() != null) {
				resp.getEntity().consumeContent();
			}
			String StatusCode = String.format("%s post status code > %d", url,
					resp.getStatusLine().getStatusCode());
			return resp.getStatusLine().getStatusCode();
		} catch (ConnectTimeoutException e) {
			Log.e("HttpClientUtility", "bearing http error:" + e.getMessage());
		} catch (UnsupportedEncodingException e) {
			Log.e("HttpClientUtility", "bearing http error:", e);
		} catch (ClientProtocolException e) {
			Log.e("HttpClientUtility", "bearing http error:", e);
		} catch (HttpHostConnectException e) {
			Log.e("HttpClientUtility", "bearing http error:", e);
		} catch (ParseException e) {
			Log.e("HttpClientUtility", "bearing http error:", e);
		} catch (IOException e) {
			Log.e("HttpClientUtility", "bearing http error:", e);
		}
		return -1;

	}

	/**
	 * Posts message_id as a form field. Its header comes from the arguments rather than from
	 * DeviceConfig, in the same "appId|clientKey|android|udid" order.
	 */
	public static int postMessageId(String url, String messageId, String applicationId, String clientKey, String udid) {
		HttpPost httpPost = new HttpPost(url);
		// Stays -1 when execute throws, so a failed request returns -1.
		int StatusCode = -1;
		try {

			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("message_id", messageId));
			httpPost.addHeader("X-Bearing-Base", String.format("%s|%s|%s|%s", applicationId, clientKey, "android", udid));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

			HttpResponse resp = httpClient.execute(httpPost);
			StatusCode = resp.getStatusLine().getStatusCode();
			if (resp.getEntity() != null) {
				resp.getEntity().consumeContent();
			}
			String message = String.format(
					"post messageID count statusCode : %s  ", StatusCode);

		} catch (UnsupportedEncodingException e) {
			Log.e("HttpClientUtility", "bearing http error:", e);
		} catch (ClientProtocolException e) {
			Log.e("HttpClientUtility", "bearing http error:", e);
		} catch (HttpHostConnectException e) {
			Log.e("HttpClientUtility", "bearing http error:", e);
		} catch (ParseException e) {
			Log.e("HttpClientUtility", "bearing http error:", e);
		} catch (IOException e) {
			Log.e("HttpClientUtility", "bearing http error:", e);
		}
		return StatusCode;
	}

    private static String buildBaseHeader() {
        return String.format("%s|%s|%s|%s", DeviceConfig.applicationId, DeviceConfig.clientKey,
                "android",
                DeviceConfig.udid);
    }

	/**
	 * Returns the body only for status 200; other statuses and I/O errors give null. A connect
	 * timeout returns the string "true", which ActivationChecker reads as an active result.
	 */
	public static String get(String url) {
		String result = null;
		try {
			HttpGet httpGet = new HttpGet(url);
			httpGet.addHeader("X-Bearing-Base", buildBaseHeader());
            String header = String.format("header > %s", buildBaseHeader());
			HttpResponse resp = httpClient.execute(httpGet);
			String StatusCode = String.format(" get %s code : %s ", url,
					resp.getStatusLine().getStatusCode());

			if (resp.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(resp.getEntity());
			} else if (resp.getEntity() != null) {
				resp.getEntity().consumeContent();
			}

		} catch (ConnectTimeoutException e) {
			result = String.valueOf(true);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Posts the alias as a UTF-8 form field with the DeviceConfig header and returns the status,
	 * or -1 on error.
	 */
	public static int postAlias(String url, String alias) {
		HttpPost httpPost = new HttpPost(url);
		int StatusCode = -1;
		try {

			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("alias", alias));
			httpPost.addHeader("X-Bearing-Base", buildBaseHeader());
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));

			nameValuePairs.toString();

			HttpResponse resp = httpClient.execute(httpPost);
			StatusCode = resp.getStatusLine().getStatusCode();
			if (resp.getEntity() != null) {
				resp.getEntity().consumeContent();
			}
			String message = String.format(
					"post alias statusCode : %s  ", StatusCode);

		} catch (UnsupportedEncodingException e) {
			Log.e("HttpClientUtility", "bearing http error:", e);
		} catch (ClientProtocolException e) {
			Log.e("HttpClientUtility", "bearing http error:", e);
		} catch (HttpHostConnectException e) {
			Log.e("HttpClientUtility", "bearing http error:", e);
		} catch (ParseException e) {
			Log.e("HttpClientUtility", "bearing http error:", e);
		} catch (IOException e) {
			Log.e("HttpClientUtility", "bearing http error:", e);
		}
		return StatusCode;
	}
}
