/*
 * Queries the first page of orders matching a value given as the first execute argument and hands
 * the OrderInfoResult to the Callback. queryOrderInfo builds and sends the request, and any
 * exception there becomes a null result. onStart fires only after a passing network check, and
 * onPostExecute forwards whatever came back, null included, to onResult.
 */
package com.dorrabex.ticket.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.dorrabex.ticket.common.AppConstants;
import com.dorrabex.ticket.model.OrderInfoResult;
import com.dorrabex.ticket.net.ApiClient;
import com.dorrabex.ticket.util.AppUtils;

import java.util.HashMap;

/**
 * @title   : 订单信息查询任务
 * @type    : OrderInfoTask
 */
public final class OrderInfoTask extends AsyncTask<String, Void, OrderInfoResult> {
    private Activity activity;
    private Callback<OrderInfoResult> callback;

    /**
     * 构造方法
     * @param activity Activity
     */
    public OrderInfoTask(Activity activity) {
        super();
        this.activity = activity;
    }

    /**
     * 获取订单信息方法
     * @param params String[]
     * @return OrderInfoResult
     */
    private OrderInfoResult queryOrderInfo(String... params) {
        try {
            HashMap<String, String> requestParams = new HashMap<String, String>();
            requestParams.put("method", "ticket.qryorder");
            // params[0] is read inside the try, so an empty argument list gives null rather than
            // an uncaught exception.
            requestParams.put("qryparam", params[0]);
            // type "0" and page "0" are fixed. The page size is AppConstants.orderPageSize turned
            // into text, so a value of 5 is sent as "5".
            requestParams.put("type", "0");
            requestParams.put("page", "0");
            requestParams.put("pageSize", AppConstants.orderPageSize + "");
            return ApiClient.request(activity, requestParams, OrderInfoResult.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setCallback(Callback<OrderInfoResult> callback) {
        this.callback = callback;
    }

    @Override
    protected OrderInfoResult doInBackground(String... params) {
        return queryOrderInfo(params);
    }

    @Override
    protected void onPostExecute(OrderInfoResult result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onResult(result);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Only onStart depends on the network check; the query runs either way.
        if (AppUtils.checkNetworkOrAlert(activity)) {
            if (callback != null) {
                callback.onStart();
            }
        }
    }
}
