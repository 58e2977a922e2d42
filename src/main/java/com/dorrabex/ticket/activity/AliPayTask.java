/*
 * Requests an Alipay signature for the current order from the server and, when one comes back,
 * hands it to PayOrderAct to open the Alipay plugin. onPreExecute shows a cancelable progress
 * dialog and stores it on the activity. doInBackground builds the request from the activity's
 * order and customer. onPostExecute dismisses the dialog and either calls payByAlipayPlugin or
 * shows a failure toast. The task and the activity share the progressDialog field, so any earlier
 * dialog is dismissed before a new one replaces it.
 */
package com.dorrabex.ticket.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.mellerex.log.Logger;
import com.dorrabex.ticket.R;
import com.dorrabex.ticket.model.WapEncode;
import com.dorrabex.ticket.net.ApiClient;
import com.dorrabex.ticket.util.AppUtils;
import com.dorrabex.ticket.util.DialogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 从服务器获取支付宝支付的异步任务
 */
final class AliPayTask extends AsyncTask<Void, Void, WapEncode> {

    /**
     * Owning screen. doInBackground reads its order and customer, and the UI callbacks replace and
     * dismiss its progressDialog.
     */
    final PayOrderAct activity;

    AliPayTask(PayOrderAct activity) {
        this.activity = activity;
    }

    private WapEncode requestAliEncode() {
        Logger.debug(PayOrderAct.TAG, "@@...kyt...doInBackground");
        WapEncode wapEncode = null;
        try {
            Map<String, Object> paramsMap = new HashMap<String, Object>();
            paramsMap.put("method", "pay.aliWapEncode");
            paramsMap.put("busiType", "ticket");
            paramsMap.put("orderId", activity.order.orderId);
            paramsMap.put("payType", "33");
            paramsMap.put("bankId", "ALI");
            paramsMap.put("account", "");
            paramsMap.put("password", "");
            paramsMap.put("amount", activity.order.totalPrice);
            // Ticket count is the total price divided by the unit price. Example: totalPrice "60"
            // and price "20" give vol 3.0, sent as volume "3.0" and in the description
            // "客运通：3.0张，60元".
            float vol = Float.parseFloat(activity.order.totalPrice)
                    / Float.parseFloat(activity.order.price);
            paramsMap.put("orderDesc", "客运通：" + vol + "张，"
                    + activity.order.totalPrice + "元");
            paramsMap.put("volume", String.valueOf(vol));
            paramsMap.put("teleNum", activity.customer.phone);
            paramsMap.put("cardUsername", "");
            paramsMap.put("cardUserID", "");
            paramsMap.put("phoneType", "");

            // Any exception, including a price that fails to parse, is caught and leaves the
            // result null.
            wapEncode = ApiClient.request(activity.activity, paramsMap,
                    WapEncode.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wapEncode;
    }

    @Override
    protected WapEncode doInBackground(Void... params) {
        return requestAliEncode();
    }

    @Override
    protected void onPostExecute(WapEncode wapEncode) {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }
        Logger.info(PayOrderAct.TAG, "@@...kyt...onPostExecute ");
        boolean success = false;
        String errorInfo = activity.getString(R.string.load_info_failed);
        if (null != wapEncode) {
            errorInfo = wapEncode.msg;
            // Success needs only a non-empty sign, and rsaAlipayPublic is passed on as received. A
            // null result or an empty sign both end in the toast below.
            if (!TextUtils.isEmpty(wapEncode.sign)) {
                success = true;
                Logger.info(PayOrderAct.TAG, "@@...kyt...onPostExecute sign = " + wapEncode.sign);
                activity.payByAlipayPlugin(wapEncode.sign, wapEncode.rsaAlipayPublic);
            }
        }
        if (!success) {
            DialogUtil.showToast(activity.activity, "支付宝插件打开失败，请稍后重试！");
        }
    }

    @Override
    protected void onPreExecute() {
        // When the network check returns false no dialog is shown, yet the background request
        // still runs.
        if (AppUtils.checkNetworkOrAlert(activity.activity)) {
            // No dialog is attached to an activity that is finishing, though the task itself
            // carries on.
            if (activity.isFinishing()) {
                return;
            }
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }
            activity.progressDialog = ProgressDialog.show(activity.activity, null, "正在打开支付宝支付插件...", true, true);
            activity.progressDialog.setCancelable(true);
            activity.progressDialog.setCanceledOnTouchOutside(false);
            // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so the
            // plugin is not opened after the user backs out of the dialog.
            activity.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    AliPayTask.this.cancel(true);
                }
            });
        }
    }

}
