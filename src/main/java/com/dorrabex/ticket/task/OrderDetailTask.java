/*
 * Loads the details of one order in the background and passes the OrderInfo, or null on any
 * failure, to the Callback. The caller gives the query value as the first execute argument.
 * onPreExecute checks the network before onStart, and onPostExecute forwards the result to
 * onResult.
 */
package com.dorrabex.ticket.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.dorrabex.ticket.model.OrderInfo;
import com.dorrabex.ticket.net.ApiClient;
import com.dorrabex.ticket.util.AppUtils;

import java.util.HashMap;

/**
 * @title   : 订单详情获取任务
 * @type    : OrderDetailTask
 */
public final class OrderDetailTask extends AsyncTask<String, Void, OrderInfo> {
    private Activity activity;
    private Callback<OrderInfo> callback;

    /**
     * 构造方法
     * @param activity Activity
     */
    public OrderDetailTask(Activity activity) {
        super();
        this.activity = activity;
    }

    /**
     * 获取订单详情方法
     * @param params String[]
     * @return OrderInfo
     */
    private OrderInfo queryOrderDetail(String... params) {
        try {
            HashMap<String, String> requestParams = new HashMap<String, String>();
            requestParams.put("method", "ticket.qryorder");
            // params[0] is read inside the try, so calling execute with no arguments yields null
            // instead of crashing the background thread.
            requestParams.put("qryparam", params[0]);
            // type is fixed at "4" here, while OrderInfoTask calls the same ticket.qryorder method
            // with type "0" and paging fields.
            requestParams.put("type", "4");
            return ApiClient.request(activity, requestParams, OrderInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setCallback(Callback<OrderInfo> callback) {
        this.callback = callback;
    }

    @Override
    protected OrderInfo doInBackground(String... params) {
        return queryOrderDetail(params);
    }

    @Override
    protected void onPostExecute(OrderInfo result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onResult(result);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // A failed network check only suppresses onStart; the query in doInBackground still runs.
        if (AppUtils.checkNetworkOrAlert(activity)) {
            if (callback != null) {
                callback.onStart();
            }
        }
    }
}
