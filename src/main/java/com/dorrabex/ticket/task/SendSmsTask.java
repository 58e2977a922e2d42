/*
 * Asks the server to send an SMS for the order id given as the first execute argument and hands
 * the raw result to a caller-supplied callback, without any toast of its own. onPreExecute shows a
 * cancelable progress dialog, and doInBackground sends "ticket.sendsms" through ApiClient.
 * onPostExecute then dismisses the dialog and calls back.
 */
package com.dorrabex.ticket.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.mellerex.log.Logger;
import com.dorrabex.ticket.model.BaseResult;
import com.dorrabex.ticket.net.ApiClient;
import com.dorrabex.ticket.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class SendSmsTask extends AsyncTask<String, Integer, BaseResult> {

    private static final String TAG = SendSmsTask.class.getSimpleName();
    private Activity activity;
    private ProgressDialog progressDialog;
    private Callback<BaseResult> callback;

    public SendSmsTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected BaseResult doInBackground(String... params) {

        return sendSms(params);
    }

    private BaseResult sendSms(String... params) {
        Logger.log(TAG, "@@...kyt...SendsmsTask ---------------------> ");
        BaseResult smsResult = null;
        try {
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("method", "ticket.sendsms");
            paramsMap.put("orderId", params[0]);
            // Exceptions are printed and swallowed, so the callback receives null for both an
            // empty reply and a thrown error.
            smsResult = ApiClient.request(activity, paramsMap, BaseResult.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return smsResult;
    }

    /**
     * Set this before the task finishes, because without a callback the result is dropped
     * silently.
     */
    public void setCallback(Callback<BaseResult> callback) {
        this.callback = callback;
    }

    @Override
    protected void onPostExecute(BaseResult result) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (callback != null) {
            callback.onResult(result);
        }
    }

    @Override
    protected void onPreExecute() {
        if (!AppUtils.checkNetworkOrAlert(activity)) {
            return;
        }
        if (activity.isFinishing()) {
            return;
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        progressDialog = ProgressDialog.show(activity, null, "短信发送中，请稍候...", true, true);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        // Once the dialog is cancelled the task is cancelled too, so neither onPostExecute nor the
        // callback runs.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                SendSmsTask.this.cancel(true);
            }
        });
    }

}
