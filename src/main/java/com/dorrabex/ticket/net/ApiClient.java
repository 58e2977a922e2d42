/*
 * Posts a parameter map as a UTF-8 form to the ticket API and parses the JSON reply into the
 * requested class. request and requestV12 differ only in path, and both delegate to requestUrl,
 * which opens a fresh HTTP client for each call and closes it in finally. Every failure ends as
 * null, whether a bad status, an I/O error or a parse error, so callers get null without a reason.
 */
package com.dorrabex.ticket.net;

import android.content.Context;

import com.mellerex.json.JsonUtils;
import com.mellerex.log.Logger;
import com.dorrabex.ticket.common.ServerUrls;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 票务服务接口：参数以UTF-8表单提交，应答的JSON转为结果对象；请求或解析失败时返回null
 */
public final class ApiClient {
	private static final String TAG = ApiClient.class.getSimpleName();
	private static final String apiPath = "/jsoniface/api.htm";
	/** 1.2版接口 */
	private static final String apiV12Path = "/jsoniface/v12/api.htm";

	public static <T> T request(Context context, Map<String, ?> params, Class<T> cls) {
		return requestUrl(context, ServerUrls.yxtUrl + apiPath, params, cls);
	}

	public static <T> T requestV12(Context context, Map<String, ?> params, Class<T> cls) {
		return requestUrl(context, ServerUrls.yxtUrl + apiV12Path, params, cls);
	}

	public static <T> T requestUrl(Context context, String url, Map<String, ?> params, Class<T> cls) {
		// The user agent sent is the app's package name.
		HttpClientWrapper client = HttpClientWrapper.newInstance(context, context.getPackageName());
		try {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			for (Map.Entry<String, ?> entry : params.entrySet()) {
				Object value = entry.getValue();
				// A null value becomes an empty field rather than the text "null"; for example
				// {id=null} posts id= with nothing after it.
				pairs.add(new BasicNameValuePair(entry.getKey(), value == null ? "" : value.toString()));
			}
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
			HttpResponse response = client.execute(post);
			// Only 200 counts as success; a 302 or 500 is logged with its code and returns null
			// without reading the body.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				Logger.log(TAG, "@@" + url + " status " + response.getStatusLine().getStatusCode());
				return null;
			}
			return JsonUtils.fromJson(EntityUtils.toString(response.getEntity(), HTTP.UTF_8), cls);
		} catch (Exception e) {
			Logger.log(TAG, "@@" + url + " " + e);
			return null;
		} finally {
			client.close();
		}
	}
}
