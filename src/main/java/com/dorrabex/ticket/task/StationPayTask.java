/*
 * Looks up payment information for a departure station and passes the BaseResult to the Callback.
 * The station is identified by an sp code and a station code given to execute. onPreExecute checks
 * the network before onStart, and onPostExecute forwards the result, or null after any exception,
 * to onResult.
 */
package com.dorrabex.ticket.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dorrabex.ticket.model.BaseResult;
import com.dorrabex.ticket.net.ApiClient;
import com.dorrabex.ticket.util.AppUtils;

import java.util.HashMap;

/**
 * @title   : 出发站支付信息查询任务
 * @type    : StationPayTask
 */
public final class StationPayTask extends AsyncTask<String, Void, BaseResult> {
    private Activity activity;
    private Callback<BaseResult> callback;

    /**
     * 构造方法
     * @param activity Activity
     */
    public StationPayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * 出发站支付信息查询方法
     * @param params String[]
     * @return BaseResult
     */
    private BaseResult queryStationPay(String... params) {
        try {
            HashMap<String, String> requestParams = new HashMap<String, String>();
            requestParams.put("method", "ticket.qryStationPay");
            // Both indexes are read inside the try, so fewer than two arguments give null. A null
            // or empty code is left out of the request instead of being sent blank.
            String spCode = params[0];
            String stationCode = params[1];
            if (!TextUtils.isEmpty(spCode)) {
                requestParams.put("spCode", spCode);
            }
            if (!TextUtils.isEmpty(stationCode)) {
                requestParams.put("stationCode", stationCode);
            }
            return ApiClient.request(activity, requestParams, BaseResult.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setCallback(Callback<BaseResult> callback) {
        this.callback = callback;
    }

    @Override
    protected BaseResult doInBackground(String... params) {
        return queryStationPay(params);
    }

    @Override
    protected void onPostExecute(BaseResult result) {
        super.onPostExecute(result);
        // The callback has to handle null, since any failure in queryStationPay is reported that
        // way.
        if (callback != null) {
            callback.onResult(result);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // A failed network check only suppresses onStart; the lookup still runs.
        if (AppUtils.checkNetworkOrAlert(activity)) {
            if (callback != null) {
                callback.onStart();
            }
        }
    }
}
