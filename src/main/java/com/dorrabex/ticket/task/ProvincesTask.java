/*
 * Fetches the province and city list in the background, saves it as JSON in the preference store
 * when it contains provinces, and passes it to the Callback. onPreExecute gates onStart on a
 * network check, and doInBackground checks the connection again before calling the API.
 */
package com.dorrabex.ticket.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.mellerex.json.JsonUtils;
import com.dorrabex.ticket.data.DataHub;
import com.dorrabex.ticket.model.ProvincesResult;
import com.dorrabex.ticket.net.ApiClient;
import com.dorrabex.ticket.util.AppUtils;
import com.dorrabex.ticket.util.NetworkUtils;

import java.util.HashMap;

/**
 * @title   : 省市查询服务访问任务
 * @type    : ProvincesTask
 */
public final class ProvincesTask extends AsyncTask<Object, Void, ProvincesResult> {
    private Activity activity;
    private Callback<ProvincesResult> callback;

    /**
     * 构造方法
     * @param activity Activity
     */
    public ProvincesTask(Activity activity) {
        super();
        this.activity = activity;
    }

    public void setCallback(Callback<ProvincesResult> callback) {
        this.callback = callback;
    }

    @Override
    protected ProvincesResult doInBackground(Object... params) {
        // Without a connection the task returns null and makes no request.
        if (NetworkUtils.isNetworkConnected(activity)) {
            HashMap<String, String> requestParams = new HashMap<String, String>();
            requestParams.put("method", "ticket.qrycity");
            requestParams.put("regioncode", "");
            return ApiClient.request(activity, requestParams, ProvincesResult.class);
        } else {
            return null;
        }
    }

    @Override
    protected void onPostExecute(ProvincesResult result) {
        // The whole result object is serialised, not only provs. A null, province-less or empty
        // response is not written, so any JSON stored earlier stays in place.
        if (result != null && result.provs != null && result.provs.size() > 0) {
            String json = JsonUtils.toJson(result);
            DataHub.getInstance();
            DataHub.getPreferenceStore(activity).setProvinces(json);
        }
        // The callback receives the result even when it was not stored, including null.
        if (callback != null) {
            callback.onResult(result);
        }
    }

    @Override
    protected void onPreExecute() {
        // The network check gates only onStart.
        if (AppUtils.checkNetworkOrAlert(activity)) {
            if (callback != null) {
                callback.onStart();
            }
        }
    }
}
