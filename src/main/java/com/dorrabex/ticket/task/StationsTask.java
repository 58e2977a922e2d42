/*
 * Fetches the departure stations of one city, optionally behind a cancelable progress dialog, and
 * caches them in memory by city id when the server reports success. The StationsResult is then
 * passed to the Callback. The city id and whether to show progress are fixed at construction, and
 * the execute arguments are ignored. Cancelling the dialog cancels the task, which skips both the
 * caching and onResult.
 */
package com.dorrabex.ticket.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.dorrabex.ticket.common.AppConstants;
import com.dorrabex.ticket.data.DataHub;
import com.dorrabex.ticket.model.StationsResult;
import com.dorrabex.ticket.net.ApiClient;
import com.dorrabex.ticket.util.AppUtils;

import java.util.HashMap;

/**
 * @title   : 出发站查询任务
 * @type    : StationsTask
 */
public final class StationsTask extends AsyncTask<Object, Void, StationsResult> {
    private Activity activity;
    private ProgressDialog progressDialog;
    private Callback<StationsResult> callback;

    private String cityId;
    /**
     * Set from a Boolean constructor argument, so passing null throws when the value is unboxed.
     */
    private boolean showProgress;

    /**
     * 构造方法
     * @param activity Activity
     * @param cityId String
     * @param showProgress Boolean
     */
    public StationsTask(Activity activity, String cityId, Boolean showProgress) {
        super();
        this.activity = activity;
        this.cityId = cityId;
        this.showProgress = showProgress;
    }

    /**
     * 出发站查询方法
     * @return StationsResult
     */
    private StationsResult queryStations() {
        try {
            HashMap<String, String> requestParams = new HashMap<String, String>();
            requestParams.put("method", "ticket.qrystation");
            // cityId is also the key under which the stations are cached in onPostExecute.
            requestParams.put("cityid", cityId);
            return ApiClient.request(activity, requestParams, StationsResult.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setCallback(Callback<StationsResult> callback) {
        this.callback = callback;
    }

    @Override
    protected StationsResult doInBackground(Object... params) {
        return queryStations();
    }

    @Override
    protected void onPostExecute(StationsResult result) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Only a result whose errorcode equals AppConstants.defaultCode replaces the cache entry
        // for cityId; any other result leaves that entry as it was.
        if (result != null && AppConstants.defaultCode.equals(result.errorcode)) {
            DataHub.getInstance();
            DataHub.getMemoryCache().put(cityId, result.stations);
        }
        if (callback != null) {
            callback.onResult(result);
        }
    }

    @Override
    protected void onPreExecute() {
        if (AppUtils.checkNetworkOrAlert(activity)) {
            // With showProgress false the dialog is skipped, but onStart still fires after the
            // network check.
            if (!activity.isFinishing() && showProgress) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                progressDialog = ProgressDialog.show(activity, null, "\u83b7\u53d6\u51fa\u53d1\u7ad9\u70b9\uff0c\u8bf7\u7a0d\u5019...", true, true);
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // AsyncTask skips onPostExecute after cancel, so nothing is cached and the
                        // callback gets no onResult.
                        cancel(true);
                    }
                });
            }
            if (callback != null) {
                callback.onStart();
            }
        }
    }
}
