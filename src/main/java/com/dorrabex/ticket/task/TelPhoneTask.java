/*
 * Asks the server for the phone number tied to this device. When a number comes back, it stores
 * the number together with the device IMSI and hands it to BearingPush.registerDevice before
 * passing the TelPhone to the Callback.
 */
package com.dorrabex.ticket.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.dorrabex.ticket.common.ServerUrls;
import com.dorrabex.ticket.data.store.TicketStore;
import com.dorrabex.ticket.model.TelPhone;
import com.dorrabex.ticket.net.ApiClient;
import com.dorrabex.ticket.util.AppUtils;
import com.dorrabex.ticket.util.DeviceInfo;

import java.util.HashMap;

import us.melretix.bearing.BearingPush;

/**
 * @title   : 电话号码查询任务
 * @type    : TelPhoneTask
 */
public final class TelPhoneTask extends AsyncTask<Object, Void, TelPhone> {
    private Activity activity;
    private Callback<TelPhone> callback;

    /**
     * 构造方法
     * @param activity Activity
     */
    public TelPhoneTask(Activity activity) {
        super();
        this.activity = activity;
    }


    /**
     * 获取手机号方法
     * @return TelPhone
     */
    private TelPhone queryPhone() {
        try {
            HashMap<String, String> requestParams = new HashMap<String, String>();
            // Unlike the other tasks, this request goes to an explicit URL built from
            // ServerUrls.yxtUrl through ApiClient.requestUrl.
            String tarUrl = ServerUrls.yxtUrl + "/jsoniface/qryphone.htm";
            requestParams.put("method", "ticket.qryphone");
            return ApiClient.requestUrl(activity, tarUrl, requestParams, TelPhone.class);
        } catch (Exception e) {
            // Exceptions are swallowed without a stack trace and turn into a null result.
            return null;
        }
    }

    public void setCallback(Callback<TelPhone> callback) {
        this.callback = callback;
    }

    @Override
    protected TelPhone doInBackground(Object... params) {
        return queryPhone();
    }

    @Override
    protected void onPostExecute(TelPhone result) {

        // A null or empty phone skips saving and registration, but the result is still forwarded
        // to onResult. The IMSI is set on the main thread just before saving, so the stored
        // TelPhone carries it.
        if (result != null && result.phone != null  && !"".equals(result.phone)) {
            result.imsi = DeviceInfo.getImsi(activity);
            TicketStore.saveTelPhone(activity, result);
            BearingPush.registerDevice(activity, result.phone);

        }
        if (callback != null) {
            callback.onResult(result);
        }
    }

    @Override
    protected void onPreExecute() {
        // The network check gates only onStart; queryPhone still runs when it fails.
        if (AppUtils.checkNetworkOrAlert(activity)) {
            if (callback != null) {
                callback.onStart();
            }
        }
    }
}
