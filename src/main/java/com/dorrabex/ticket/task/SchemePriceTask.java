/*
 * Asks for the fares of one scheme, given to the constructor, and hands the SchemePrice to the
 * Callback. The execute arguments are ignored, and queryPrice builds ticket.qryprice from the
 * scheme's identifying fields. Any exception gives a null result, and onStart is called only after
 * a passing network check.
 */
package com.dorrabex.ticket.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.dorrabex.ticket.model.Scheme;
import com.dorrabex.ticket.model.SchemePrice;
import com.dorrabex.ticket.net.ApiClient;
import com.dorrabex.ticket.util.AppUtils;

import java.util.HashMap;

/**
 * @title   : 班次票价查询任务
 * @type    : SchemePriceTask
 */
public final class SchemePriceTask extends AsyncTask<Object, Void, SchemePrice> {
    private Activity activity;
    private Callback<SchemePrice> callback;

    private Scheme scheme;

    /**
     * 构造方法
     *
     * @param activity Activity
     * @param scheme   Scheme
     */
    public SchemePriceTask(Activity activity, Scheme scheme) {
        super();
        this.activity = activity;
        this.scheme = scheme;
    }

    /**
     * 票价查询方法
     *
     * @return SchemePrice
     */
    private SchemePrice queryPrice() {
        try {
            HashMap<String, String> requestParams = new HashMap<String, String>();
            requestParams.put("method", "ticket.qryprice");
            // With a null scheme the request still goes out, carrying only the method name.
            if (null != scheme) {
                // Here spcode comes from the scheme itself, whereas OrderSubmitTask takes it from
                // scheme.startStation.
                requestParams.put("spcode", scheme.spcode);
                requestParams.put("depot", scheme.depot);
                requestParams.put("no", scheme.no);
                requestParams.put("date", scheme.selectDate);
                requestParams.put("destcode", scheme.destcode);
                requestParams.put("ownerdepot", scheme.ownerdepot);
                requestParams.put("areadepot", scheme.areadepot);
            }
            return ApiClient.request(activity, requestParams, SchemePrice.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setCallback(Callback<SchemePrice> callback) {
        this.callback = callback;
    }

    @Override
    protected SchemePrice doInBackground(Object... params) {
        return queryPrice();
    }

    @Override
    protected void onPostExecute(SchemePrice result) {
        super.onPostExecute(result);
        // The result is forwarded unchanged, so the callback has to handle null.
        if (callback != null) {
            callback.onResult(result);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The network check gates only onStart; queryPrice runs either way.
        if (AppUtils.checkNetworkOrAlert(activity)) {
            if (callback != null) {
                callback.onStart();
            }
        }
    }
}
