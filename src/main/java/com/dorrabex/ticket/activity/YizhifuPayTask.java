/*
 * Submits a payment for the current order with the account and password typed into
 * PayByYizhifuAct, then routes the server's answer back to that activity. doInBackground builds
 * and sends the request. onPostExecute dismisses the shared progress dialog and picks one outcome:
 * the success screen, a not-bought or timeout dialog for an order that is void or missing, or a
 * failure dialog carrying the full result.
 */
package com.dorrabex.ticket.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.dorrabex.ticket.model.PayOrderDto;
import com.dorrabex.ticket.net.ApiClient;
import com.dorrabex.ticket.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 易支付支付异步任务
 */
final class YizhifuPayTask extends AsyncTask<Void, Void, PayOrderDto> {

    final PayByYizhifuAct activity;

    YizhifuPayTask(PayByYizhifuAct activity) {
        this.activity = activity;
    }

    private PayOrderDto requestPayOrder() {
        String tag = PayByYizhifuAct.TAG;
        PayOrderDto payOrderInfo = null;
        try {
            Map<String, Object> paramsMap = new HashMap<String, Object>();
            paramsMap.put("method", "pay.payOrder");
            paramsMap.put("busiType", "ticket");
            paramsMap.put("orderId", activity.order.orderId);
            paramsMap.put("payType", "13");
            // Account and password are read from the two input fields when the request is built
            // and sent as typed, with no trimming.
            paramsMap.put("account", activity.accountInput.getText().toString());
            paramsMap.put("password", activity.passwordInput.getText().toString());
            paramsMap.put("amount", activity.order.totalPrice);

            // A price that fails to parse throws inside the try block, so the task ends with a
            // null result.
            float vol = Float.parseFloat(activity.order.totalPrice)
                    / Float.parseFloat(activity.order.price);
            paramsMap.put("orderDesc", "客运通：" + vol + "张，"
                    + activity.order.totalPrice + "元");
            paramsMap.put("volume", String.valueOf(vol));
            paramsMap.put("teleNum", activity.customer.phone);

            payOrderInfo = ApiClient.request(activity.activity, paramsMap,
                    PayOrderDto.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return payOrderInfo;
    }

    @Override
    protected PayOrderDto doInBackground(Void... params) {
        return requestPayOrder();
    }

    @Override
    protected void onPostExecute(PayOrderDto orderInfo) {
        final PayOrderDto payOrderInfo = orderInfo;
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        // A null result (the request failed) asks to retry.
        if (payOrderInfo == null) {
            activity.showRetryDialog("支付未成功，请重试！");
            return;
        }
        // Success needs both isPaySuccess and isOrderSuccess. The server's order status is copied
        // onto the activity's order before goToSuccess.
        if (payOrderInfo.isPaySuccess() && payOrderInfo.isOrderSuccess()) {
            activity.order.orderstatus = payOrderInfo.orderstatus;
            activity.goToSuccess();
        } else {
            // Within these four checks, status 0 or 01 (labelled paid by the query task) chooses
            // showNotBuySuccessDialog, and any other status chooses showTimeoutDialog.
            if ("2".equals(payOrderInfo.orderstatus)
                    || "04".equals(payOrderInfo.errorcode)
                    || "此订单不存在".equals(payOrderInfo.msg)
                    || "9".equals(payOrderInfo.orderstatus)) {
                // 订单已废或不存在
                if ("0".equals(payOrderInfo.status)
                        || "01".equals(payOrderInfo.status)) {
                    activity.showNotBuySuccessDialog();
                } else {
                    activity.showTimeoutDialog();
                }
            } else {
                // Every other answer goes to showPayFailDialog with the whole result object.
                activity.showPayFailDialog(payOrderInfo);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        // The dialog cannot be cancelled, so the user waits for the answer. It is skipped when the
        // network check returns false.
        if (AppUtils.checkNetworkOrAlert(activity.activity)) {
            activity.progressDialog = ProgressDialog.show(activity.activity,
                    null, "支付中...", true, false);
            activity.progressDialog.setCanceledOnTouchOutside(false);
        }
    }

}
