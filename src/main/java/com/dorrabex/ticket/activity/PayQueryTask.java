/*
 * Asks the server for the payment and order status of the current order after a bank WAP payment.
 * It turns the two status codes into a message and decides what PayByWapBankAct shows next. The
 * Integer passed to execute is the id of the clicked view, and onPostExecute uses it to choose
 * between showing the text result and going straight to success. onPostExecute also writes
 * jumpOnBack and lastMessage on the activity and may call disableRetry before it reads
 * retryEnabled.
 */
package com.dorrabex.ticket.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.dorrabex.ticket.R;
import com.dorrabex.ticket.model.PayOrderDto;
import com.dorrabex.ticket.net.ApiClient;
import com.dorrabex.ticket.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 查询订单支付结果的异步任务
 */
final class PayQueryTask extends AsyncTask<Integer, Void, PayOrderDto> {

    /**
     * Set in doInBackground and read in onPostExecute, which AsyncTask runs afterwards.
     */
    private int clickedId;

    final PayByWapBankAct activity;

    PayQueryTask(PayByWapBankAct activity) {
        this.activity = activity;
    }

    private PayOrderDto queryPayOrder(Integer... params) {
        // execute must be given at least one Integer. params[0] is read before the try block, so
        // an empty call throws instead of returning null.
        clickedId = params[0];
        PayOrderDto payOrderDto = null;
        try {
            Map<String, Object> paramsMap = new HashMap<String, Object>();
            paramsMap.put("method", "pay.payQuery");
            paramsMap.put("busiType", "ticket");
            paramsMap.put("orderId", activity.order.orderId);
            payOrderDto = ApiClient.request(activity.activity,
                    paramsMap, PayOrderDto.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return payOrderDto;
    }

    @Override
    protected PayOrderDto doInBackground(Integer... params) {
        return queryPayOrder(params);
    }

    @Override
    protected void onPostExecute(PayOrderDto orderInfo) {
        final PayOrderDto payOrderInfo = orderInfo;
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        // A null result means the request failed or threw. Only the timeout dialog is shown, and
        // no activity field is changed.
        if (payOrderInfo == null) {
            String tag = PayByWapBankAct.TAG;
            activity.showTimeoutDialog();
        } else {
            String resultString = payOrderInfo.reason;
            // The first pass maps the payment status to a message and sets jumpOnBack and
            // lastMessage. A status not listed keeps the server's reason text and leaves both
            // fields as they were.
            if ("0".equals(payOrderInfo.status)) {
                resultString = "支付成功";
                activity.jumpOnBack = true;
                activity.lastMessage = "0";
            } else if ("1".equals(payOrderInfo.status)) {
                resultString = "支付失败";
                activity.jumpOnBack = false;
                activity.lastMessage = "1";
            } else if ("00".equals(payOrderInfo.status)) {
                resultString = "冲正成功";
                activity.jumpOnBack = false;
                activity.lastMessage = "00";
            } else if ("01".equals(payOrderInfo.status)) {
                resultString = "已支付";
                activity.jumpOnBack = true;
                activity.lastMessage = "01";
            } else if ("2".equals(payOrderInfo.status)) {
                resultString = "支付中";
                activity.jumpOnBack = false;
                activity.lastMessage = "2";
            }
            // 订单状态：0-未完成 1-完成 2-废单 3-支付成功 4-不成功 5-支付进行中
            if ("0".equals(payOrderInfo.orderstatus)) {
                resultString += "\n未完成订单";
                activity.jumpOnBack = false;
            } else if ("1".equals(payOrderInfo.orderstatus)) {
                resultString += "\n完成订单";
                activity.jumpOnBack = activity.jumpOnBack;
            } else if ("2".equals(payOrderInfo.orderstatus)) {
                resultString += "\n已废单";
                activity.jumpOnBack = false;
                activity.disableRetry();
            } else if ("3".equals(payOrderInfo.orderstatus)) {
                resultString += "\n支付成功";
                activity.jumpOnBack = false;
            } else if ("4".equals(payOrderInfo.orderstatus)) {
                resultString += "\n支付不成功";
                activity.jumpOnBack = false;
            } else if ("5".equals(payOrderInfo.orderstatus)) {
                resultString += "\n支付进行中";
                activity.jumpOnBack = false;
            }
            // The overrides below replace the built text and run in order, so a later match wins.
            // Example: status "0" with orderstatus "1" first builds "支付成功\n完成订单", then the next
            // check reduces it to "支付成功". Order status "2" always ends as "支付超时", whatever the
            // payment status.
            if ("2".equals(payOrderInfo.status)
                    || "5".equals(payOrderInfo.orderstatus)
                    || "0".equals(payOrderInfo.orderstatus)) {
                resultString = "支付进行中";
            }
            if (("0".equals(payOrderInfo.status)
                    || "01".equals(payOrderInfo.status))
                    && ("1".equals(payOrderInfo.orderstatus)
                    || "3".equals(payOrderInfo.orderstatus))) {
                resultString = "支付成功";
            }
            if ("1".equals(payOrderInfo.status)
                    && "4".equals(payOrderInfo.orderstatus)) {
                resultString = "支付未成功";
            }
            if ("2".equals(payOrderInfo.orderstatus)) {
                resultString = "支付超时";
            }

            // 订单已废或不存在
            if ("04".equals(payOrderInfo.errorcode)
                    || "此订单不存在".equals(payOrderInfo.msg)
                    || "9".equals(payOrderInfo.orderstatus)) {
                activity.disableRetry();
            }

            // With retry off, a payment status of 0 or 01 (labelled paid above) gets
            // showSpFailDialog and any other status gets the timeout dialog. In both cases
            // resultString is not shown.
            if (!activity.retryEnabled) {
                if ("0".equals(payOrderInfo.status)
                        || "01".equals(payOrderInfo.status)) {
                    activity.showSpFailDialog();
                } else {
                    activity.showTimeoutDialog();
                }
            } else {
                // A click on R.id.ll_left stores the order status and shows the composed text. Any
                // other click reaches onPaySuccess only for status 0 or 01 with order status 1,
                // and otherwise opens the failure dialog with the text and order status.
                if (R.id.ll_left == clickedId) {
                    activity.order.orderstatus = payOrderInfo.orderstatus;
                    activity.showResultOrSuccess(resultString);
                } else {
                    if (("0".equals(payOrderInfo.status)
                            || "01".equals(payOrderInfo.status))
                            && "1".equals(payOrderInfo.orderstatus)) {
                        activity.order.orderstatus = payOrderInfo.orderstatus;
                        activity.onPaySuccess();
                    } else {
                        activity.showPayFailDialog(
                                resultString, payOrderInfo.orderstatus);
                    }
                }
            }
        }
    }

    @Override
    protected void onPreExecute() {
        // The dialog cannot be cancelled, so the user waits for the answer. If the network check
        // returns false no dialog appears, but the query still runs.
        if (AppUtils.checkNetworkOrAlert(activity.activity)) {
            activity.progressDialog = ProgressDialog.show(activity.activity,
                    null, "支付查询中...", true, false);
            activity.progressDialog.setCanceledOnTouchOutside(false);
        }
    }
}
