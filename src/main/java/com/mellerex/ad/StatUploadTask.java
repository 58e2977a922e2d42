/*
 * Background task that sends all recorded stat rows as JSON, together with the view's cached app
 * ID and channel, to the endpoint named by the first parameter. It clears the table only when the
 * post returns a result.
 */
package com.mellerex.ad;

import android.content.Context;
import android.os.AsyncTask;

/**
 * 上传监测数据，成功后清空本地记录
 */
final class StatUploadTask extends AsyncTask<String, Void, Void> {

	private final AdView adView;
	private final Context context;

	StatUploadTask(AdView view, Context context) {
		this.adView = view;
		this.context = context;
	}

	@Override
	protected final Void doInBackground(String... params) {
		StatDbHelper statDb = StatDbHelper.getInstance(context);
		String json = AdRequestHelper.buildStatJson(context, statDb.queryStats("select * from stattb"),
				adView.appIdCache, adView.channelCache);
		// A null result keeps the rows, so the next upload sends them again.
		if (AdRequestHelper.postCompressed("https://client.service.example/adservice/" + params[0] + ".htm", json) != null) {
			statDb.clearStats();
		}
		return null;
	}
}
