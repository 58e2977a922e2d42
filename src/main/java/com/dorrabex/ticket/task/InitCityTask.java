/*
 * Rebuilds the local city table on a background thread while a progress dialog that cannot be
 * dismissed covers the activity, then tells the Callback it is done. onPreExecute shows the dialog
 * and calls onStart, doInBackground clears and reinserts the cities, and onPostExecute dismisses
 * the dialog and calls onResult with null.
 */
package com.dorrabex.ticket.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.dorrabex.ticket.data.DataHub;
import com.dorrabex.ticket.data.db.TicketDbHelper;
import com.dorrabex.ticket.city.db.CityDatabase;

/**
 * @title   : 城市表初始化任务
 * @type    : InitCityTask
 */
public final class InitCityTask extends AsyncTask<Void, Void, Void> {
    private Activity activity;
    private ProgressDialog progressDialog;

    private Callback<Void> callback;

    /**
     * 构造方法
     * @param activity Activity
     */
    public InitCityTask(Activity activity) {
        super();
        this.activity = activity;
    }

    public void setCallback(Callback<Void> callback) {
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        DataHub.getInstance();
        DataHub.getDatabase(activity);
        CityDatabase cityDb = TicketDbHelper.getDbManager();
        // Clearing runs before inserting. Exceptions from these calls are not caught here, so a
        // failure means onPostExecute is not reached.
        cityDb.clearCities();
        cityDb.insertCities();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (callback != null) {
            callback.onResult(result);
        }
    }

    @Override
    protected void onPreExecute() {
        // No dialog is shown for a finishing activity, but onStart is still called. This task
        // makes no network check.
        if (!activity.isFinishing()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = ProgressDialog.show(activity, null, "\u521d\u59cb\u5316\u5230\u8fbe\u57ce\u5e02\uff0c\u8bf7\u7a0d\u7b49...", true, true);
            // This overrides the cancelable flag passed to show, so a back press cannot dismiss
            // the dialog.
            progressDialog.setCancelable(false);
        }
        if (callback != null) {
            callback.onStart();
        }
    }
}
