/*
 * Queries an order's UnionPay payment state off the main thread and sends the activity to the
 * matching screen. onPreExecute shows a non-cancelable progress dialog, and doInBackground sends
 * one request through ApiClient with the order id from activity.order. onPostExecute then
 * dismisses the dialog, turns the status and orderstatus codes into a message, and calls one of
 * the activity's success, failure, timeout or retry handlers.
 */
package com.dorrabex.ticket.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.mellerex.log.Logger;
import com.dorrabex.ticket.model.PayOrderDto;
import com.dorrabex.ticket.net.ApiClient;
import com.dorrabex.ticket.util.AppUtils;

import java.util.HashMap;

/**
 * 银联查询订单的异步任务
 */
final class UnionPayQueryTask extends AsyncTask<String, Void, PayOrderDto> {

    /**
     * Set from result.status in onPostExecute and passed to showPayFailure; it stays null when the
     * status is none of 0, 1, 00, 01 or 2.
     */
    private String     lastStatus ;
    final PayOrderAct activity;

    /**
     * params[0] 为接口名称，params[1] 为支付状态；支付状态为空时查询 pay.unionPayQuery
     */
    @Override
    protected PayOrderDto doInBackground(String... params) {
        Logger.d(PayOrderAct.TAG, "@@...kyt...UnionPayQueryTask...doInBackground");
        PayOrderDto result = null;
        HashMap<String, String> requestMap = new HashMap<String, String>();
        try {
            // Both params entries are required. A shorter array, or any exception from the
            // request, is caught below and ends the task with a null result.
            String payStatus = params[1];
            Logger.d(PayOrderAct.TAG, "@@...kyt...UnionPayQueryTask...payStatus = " + payStatus);
            Logger.d(PayOrderAct.TAG, "@@...kyt...UnionPayQueryTask...method = " + params[0]);
            if(TextUtils.isEmpty(payStatus)){
                requestMap.put("method", "pay.unionPayQuery");
                requestMap.put("busiType", "ticket");
                requestMap.put("orderId", activity.order.orderId);
            }else{
                requestMap.put("method", params[0]);
                requestMap.put("busiType", "ticket");
                requestMap.put("orderId", activity.order.orderId);
                requestMap.put("payStatus", payStatus);
            }
            result = ApiClient.request(activity.activity, requestMap, PayOrderDto.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(PayOrderDto result) {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }

        // A null result means the request failed or threw: showMessage gets an empty string and no
        // other handler runs.
        if (result == null) {
            Logger.d(PayOrderAct.TAG, "@@...kyt...UnionPayQueryTask...onPostExecute result == null");
            activity.showMessage("");
            return;
        }

        // msg starts as the server's reason, is replaced for a known status code, and then gets
        // one extra line for a known orderstatus.
        String msg = result.reason;
        boolean isOrderAvailable = true;
        if ("0".equals(result.status)) {
            msg = "支付成功";
            lastStatus = "0";
        } else if ("1".equals(result.status)) {
            msg = "支付失败";
            lastStatus = "1";
        }  else if ("00".equals(result.status)) {
            msg = "冲正成功";
            lastStatus = "00";
        } else if ("01".equals(result.status)) {
            msg = "已支付";
            lastStatus = "01";
        } else if ("2".equals(result.status)) {
            msg = "支付中";
            lastStatus = "2";
        }
        if ("0".equals(result.orderstatus)) {
            msg += "\n未完成订单";
            isOrderAvailable = true;
        } else if ("1".equals(result.orderstatus)) {
            msg += "\n完成订单";
            isOrderAvailable = true;
        } else if ("2".equals(result.orderstatus)) {
            msg += "\n已废单";
            isOrderAvailable = false;
        } else if ("3".equals(result.orderstatus)) {
            msg += "\n订单支付成功";
            isOrderAvailable = true;
        } else if ("4".equals(result.orderstatus)) {
            msg += "\n订单支付不成功";
            isOrderAvailable = true;
        } else if ("5".equals(result.orderstatus)) {
            msg += "\n订单支付进行中";
            isOrderAvailable = true;
        }

        // These overrides run in order and later ones win. Status "0" with orderstatus "0" reads
        // as in progress, because the success rule needs orderstatus "1" or "3". Orderstatus "2"
        // always ends on the timeout text.
        if("2".equals(result.status) || "5".equals(result.orderstatus)
                || "0".equals(result.orderstatus)){
            msg = "支付进行中";
        }

        if(("0".equals(result.status) || "01".equals(result.status))
                && ("1".equals(result.orderstatus) || "3".equals(result.orderstatus))){
            msg = "支付成功";
        }

        if("1".equals(result.status) && "4".equals(result.orderstatus)){
            msg = "支付未成功";
        }

        if("2".equals(result.orderstatus)){
            msg = "支付超时";
        }

        Logger.d(PayOrderAct.TAG, "@@...kyt...UnionPayQueryTask...onPostExecute msg = " + msg);

        // Error code 04, the order-not-found text in msg, orderstatus 9, or orderstatus 2 from
        // above marks the order unusable.
        if ("04".equals(result.errorcode)  || "此订单不存在".equals(result.msg) || "9".equals(result.orderstatus)) {
            isOrderAvailable = false;
            Logger.d(PayOrderAct.TAG, "@@...kyt...UnionPayQueryTask...onPostExecute isOrderAvailable = false ");
        }

        if (!isOrderAvailable) {
            // An unusable order that was already paid (status 0 or 01) goes to showBuyFailure; any
            // other status goes to showPayTimeout.
            if("0".equals(result.status) || "01".equals(result.status)){
                Logger.log(PayOrderAct.TAG, "@@...kyt...UnionPayQueryTask...onPostExecute alreadyPay");
                activity.showBuyFailure();
            }else{
                Logger.d(PayOrderAct.TAG, "@@...kyt...UnionPayQueryTask...onPostExecute payOverTime");
                activity.showPayTimeout();
            }
            return;
        }

        // Only errorcode 00, compared without case, counts as a valid answer; anything else shows
        // the query-failed dialog.
        if (result != null && "00".equalsIgnoreCase(result.errorcode)) {
            // Success needs orderstatus exactly 1. Status 0 with orderstatus 3 still goes to
            // showPayFailure, carrying the success text.
            if (("0".equals(result.status) || "01".equals(result.status))
                && "1".equals(result.orderstatus)) {
                activity.order.orderstatus = result.orderstatus;
                Logger.d(PayOrderAct.TAG, "@@...kyt...UnionPayQueryTask...onPostExecute paySuccess");
                activity.goToPaySuccess();
            } else {
                Logger.d(PayOrderAct.TAG, "@@...kyt...UnionPayQueryTask...onPostExecute payFail");
                activity.showPayFailure(msg, lastStatus, result);
            }
        } else {
            Logger.d(PayOrderAct.TAG, "@@...kyt...UnionPayQueryTask...onPostExecute rePay");
            activity.showQueryFailDialog();
        }
    }

    @Override
    protected void onPreExecute() {
        // When the network check fails or the activity is finishing, no dialog is shown but the
        // task still runs, and onPostExecute's null and isShowing checks cover that case.
        if (AppUtils.checkNetworkOrAlert(activity.activity) && !activity.activity.isFinishing()) {
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }
            activity.progressDialog = ProgressDialog.show(activity.activity, null, "查询支付状态...", true, false);
            activity.progressDialog.setCanceledOnTouchOutside(false);
        }
    }

    UnionPayQueryTask(PayOrderAct activity) {
        super();
        this.activity = activity;
    }
}
