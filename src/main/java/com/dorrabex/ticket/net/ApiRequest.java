/*
 * Asks the server for version information by posting method=ticket.checkVersion through
 * ApiClient.request, and returns null when the call or the parsing fails.
 */
package com.dorrabex.ticket.net;

import android.content.Context;

import com.dorrabex.ticket.upgrade.VersionInfo;

import java.util.HashMap;

/**
 * 版本检查请求
 */
public final class ApiRequest {

	public static VersionInfo checkVersion(Context context) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "ticket.checkVersion");
		return ApiClient.request(context, params, VersionInfo.class);
	}
}
