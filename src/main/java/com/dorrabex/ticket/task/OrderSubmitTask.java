/*
 * Places a ticket order for one bus scheme. The constructor takes the Scheme, and execute takes
 * four strings: ticket count, real name, ID card number and contact. onPreExecute shows a
 * cancelable progress dialog after a network check, and submitOrder merges the scheme fields with
 * the buyer data into a ticket.genOrder request. onPostExecute then dismisses the dialog and
 * passes the Order, or null on failure, to the Callback.
 */
package com.dorrabex.ticket.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dorrabex.ticket.data.store.TicketStore;
import com.dorrabex.ticket.model.Order;
import com.dorrabex.ticket.model.Scheme;
import com.dorrabex.ticket.model.TelPhone;
import com.dorrabex.ticket.net.ApiClient;
import com.dorrabex.ticket.util.AppUtils;

import java.util.HashMap;

/**
 * @title   : 提交订单任务
 * @type    : OrderSubmitTask
 */
public final class OrderSubmitTask extends AsyncTask<String, Void, Order> {
    private Activity activity;
    private ProgressDialog progressDialog;
    private Callback<Order> callback;

    /**
     * Source of every fare, route and station field in the request. A null scheme makes
     * submitOrder throw inside the try and return null.
     */
    private Scheme scheme;

    /**
     * 构造方法
     * @param activity Activity
     * @param scheme   Scheme
     */
    public OrderSubmitTask(Activity activity,Scheme scheme) {
        super();
        this.activity = activity;
        this.scheme = scheme;
    }

    /**
     * 订单提交方法
     * @param params String[]
     * @return Order
     */
    private Order submitOrder(String... params) {
        try {
            HashMap<String, String> requestParams = new HashMap<String, String>();
            requestParams.put("method", "ticket.genOrder");

            // 订票者手机号码，优先使用已保存的电话号码
            TelPhone phone = TicketStore.getTelPhone(activity);
            // The stored phone wins when it is non-empty. Otherwise the contact value in params[3]
            // doubles as the ordering phone.
            if (phone != null && !TextUtils.isEmpty(phone.phone)) {
                requestParams.put("orderphone", phone.phone);
            } else {
                requestParams.put("orderphone", params[3]);
            }
            // 购票张数
            requestParams.put("ticketnum", params[0]);

            requestParams.put("price", scheme.price);
            requestParams.put("halfprice", scheme.halfprice);
            // baf is always sent as "0.00", and useraddress, useremail and usermemo below are
            // always sent as empty strings.
            requestParams.put("baf", "0.00");
            requestParams.put("date", scheme.selectDate);

            // 真实姓名
            requestParams.put("username", params[1]);
            // 身份证号
            requestParams.put("idcard", params[2]);
            // 联系方式
            requestParams.put("usercontact", params[3]);

            requestParams.put("useraddress", "");
            requestParams.put("useremail", "");
            requestParams.put("usermemo", "");
            requestParams.put("depot", scheme.depot);
            requestParams.put("no", scheme.no);
            // szname and departarea both carry scheme.departarea.
            requestParams.put("szname", scheme.departarea);
            requestParams.put("time", scheme.time);
            requestParams.put("nature", scheme.nature);
            requestParams.put("type", scheme.type);
            requestParams.put("faretype", scheme.faretype);
            requestParams.put("level", scheme.level);
            requestParams.put("destcode", scheme.destcode);
            requestParams.put("destname", scheme.destname);
            requestParams.put("termstation", scheme.termstation);
            requestParams.put("departarea", scheme.departarea);
            requestParams.put("remaintickets", scheme.remaintickets);
            requestParams.put("areadepot", scheme.areadepot);
            requestParams.put("ownerdepot", scheme.ownerdepot);
            requestParams.put("park", scheme.park);
            requestParams.put("checkin", scheme.checkin);

            String spcodeLog = "@@...kyt...doInBackground spcode= "
                    + (scheme.startStation != null ? scheme.startStation.spcode : null);
            // spcode is left out of the request when the scheme has no start station or that
            // station has no spcode, rather than being sent as null.
            if (null != scheme.startStation && null != scheme.startStation.spcode) {
                requestParams.put("spcode", scheme.startStation.spcode);
            }
            return ApiClient.request(activity, requestParams, Order.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setCallback(Callback<Order> callback) {
        this.callback = callback;
    }

    @Override
    protected Order doInBackground(String... params) {
        return submitOrder(params);
    }

    @Override
    protected void onPostExecute(Order result) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (callback != null) {
            callback.onResult(result);
        }
    }

    @Override
    protected void onPreExecute() {
        if (AppUtils.checkNetworkOrAlert(activity)) {
            if (!activity.isFinishing()) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                progressDialog = ProgressDialog.show(activity, null, "\u6b63\u5728\u4e0b\u5355\uff0c\u8bf7\u7a0d\u5019...", true, true);
                // A back press cancels the dialog, but touches outside it do not.
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // cancel(true) interrupts the background thread. AsyncTask then calls
                        // onCancelled instead of onPostExecute, so the callback receives no
                        // onResult.
                        cancel(true);
                    }
                });
            }
            // onStart is called even when the activity is finishing and no dialog was shown, but
            // only after the network check passes.
            if (callback != null) {
                callback.onStart();
            }
        }
    }
}
