/*
 * Requests a UnionPay signature for the current order from the server and, when one comes back,
 * passes it with the provider fields to PayOrderAct.startUnionPay. onPreExecute puts a cancelable
 * progress dialog into the activity's shared progressDialog field, dismissing any earlier one
 * first. doInBackground builds the request from the order and customer. onPostExecute dismisses
 * the dialog if it is showing and either starts the payment or shows a failure toast.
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
 * 从服务器获取银联支付的异步任务
 */
final class UnionPayTask extends AsyncTask<Void, Void, WapEncode> {

    /**
     * Owning screen. Its order and customer feed the request, and its progressDialog is shared
     * with the other tasks of the screen.
     */
    final PayOrderAct activity;

    UnionPayTask(PayOrderAct activity) {
        this.activity = activity;
    }

    private WapEncode requestUnionEncode() {
        Logger.debug(PayOrderAct.TAG, "@@...kyt...doInBackground");
        WapEncode wapEncode = null;
        try {
            Map<String, Object> paramsMap = new HashMap<String, Object>();
            paramsMap.put("method", "pay.newUWapEncode");
            paramsMap.put("busiType", "ticket");
            paramsMap.put("orderId", activity.order.orderId);
            paramsMap.put("payType", "95516s");
            paramsMap.put("bankId", "UNION");
            paramsMap.put("account", "");
            paramsMap.put("password", "");
            paramsMap.put("amount", activity.order.totalPrice);
            // Example: totalPrice "30" and price "15" give vol 2.0, so volume is "2.0" and the
            // description reads "客运通：2.0张，30元".
            float vol = Float.parseFloat(activity.order.totalPrice)
                    / Float.parseFloat(activity.order.price);
            paramsMap.put("orderDesc", "客运通：" + vol + "张，"
                    + activity.order.totalPrice + "元");
            paramsMap.put("volume", String.valueOf(vol));
            paramsMap.put("teleNum", activity.customer.phone);
            paramsMap.put("cardUsername", "");
            paramsMap.put("cardUserID", "");
            paramsMap.put("phoneType", "");

            // Any exception, such as an unparseable price or a failed request, is caught here and
            // leaves the result null.
            wapEncode = ApiClient.request(activity.activity, paramsMap,
                    WapEncode.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wapEncode;
    }

    @Override
    protected WapEncode doInBackground(Void... params) {
        return requestUnionEncode();
    }

    @Override
    protected void onPostExecute(WapEncode wapEncode) {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }

        boolean success = false;
        String errorInfo = activity.getString(R.string.load_info_failed);
        if (null != wapEncode) {
            errorInfo = wapEncode.msg;
            // Only a non-empty sign counts as success. sp_id and sysProvider are passed through
            // unchecked.
            if (!TextUtils.isEmpty(wapEncode.sign)) {
                success = true;
                activity.startUnionPay(wapEncode.sign, wapEncode.sp_id,
                        wapEncode.sysProvider);
            }
        }
        // Reached for a null result or an empty sign.
        if (!success) {
            DialogUtil.showToast(activity.activity, "银联插件打开失败，请稍后重试！");
        }
    }

    @Override
    protected void onPreExecute() {
        // When the network check returns false no dialog is shown, although doInBackground still
        // runs.
        if (AppUtils.checkNetworkOrAlert(activity.activity)) {
            // A finishing activity gets no new dialog.
            if (activity.isFinishing()) {
                return;
            }
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }
            activity.progressDialog = ProgressDialog.show(activity.activity, null, "正在打开银联支付插件...",
                    true, true);
            activity.progressDialog.setCancelable(true);
            activity.progressDialog.setCanceledOnTouchOutside(false);
            // Cancelling the dialog calls cancel(true), so AsyncTask runs onCancelled instead of
            // onPostExecute and the payment is not started.
            activity.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    UnionPayTask.this.cancel(true);
                }
            });
        }
    }

}
