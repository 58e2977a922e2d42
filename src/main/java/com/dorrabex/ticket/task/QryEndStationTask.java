/*
 * Loads the end-station list for the recently chosen departure station while a cancelable progress
 * dialog is shown, then passes the QryEndStationResult to the Callback. onPreExecute checks the
 * network, shows the dialog and calls onStart. queryEndStation builds and sends the request, and
 * onPostExecute dismisses the dialog and calls onResult. Cancelling the dialog cancels the task,
 * after which neither onPostExecute nor onResult runs.
 */
package com.dorrabex.ticket.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.dorrabex.ticket.data.store.TicketStore;
import com.dorrabex.ticket.model.QryEndStationResult;
import com.dorrabex.ticket.model.Station;
import com.dorrabex.ticket.net.ApiClient;
import com.dorrabex.ticket.util.AppUtils;

import java.util.HashMap;

public final class QryEndStationTask extends
        AsyncTask<Void, Void, QryEndStationResult> {
    private Activity activity;
    private ProgressDialog progressDialog;

    private Callback<QryEndStationResult> callback;

    public QryEndStationTask(Activity activity) {
        super();
        this.activity = activity;
    }

    private QryEndStationResult queryEndStation() {
        try {
            Station station = TicketStore.getRecentStation(activity);
            HashMap<String, String> requestParams = new HashMap<String, String>();
            requestParams.put("method", "ticket.qryEndStationList");
            // Unlike DestStationListTask, a missing recent station does not fail this query. The
            // request goes out carrying only the method name.
            if (null != station) {
                requestParams.put("spcode", station.spcode);
                requestParams.put("stationCode", station.stcode);
                requestParams.put("stationName", station.stname);
            }
            // Any exception from the store read or the request is caught below and turned into
            // null.
            return ApiClient.request(activity, requestParams, QryEndStationResult.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setCallback(Callback<QryEndStationResult> callback) {
        this.callback = callback;
    }

    @Override
    protected QryEndStationResult doInBackground(Void... params) {
        return queryEndStation();
    }

    @Override
    protected void onPostExecute(QryEndStationResult result) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (callback != null) {
            callback.onResult(result);
        }
    }

    @Override
    protected void onPreExecute() {
        if (AppUtils.checkNetworkOrAlert(activity)) {
            // The dialog is skipped for a finishing activity, but onStart below still runs once
            // the network check has passed.
            if (!activity.isFinishing()) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                progressDialog = ProgressDialog.show(activity, null,
                        "\u594b\u529b\u52a0\u8f7d\u4e2d\uff0c\u8bf7\u7a0d\u5019...",
                        true, true);
                progressDialog.setCancelable(true);
                // A back press cancels the dialog, but touches outside it are ignored.
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling interrupts the request thread and makes AsyncTask call
                        // onCancelled instead of onPostExecute. The dialog is already closed by
                        // then, and no onResult arrives.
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
