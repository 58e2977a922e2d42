/*
 * Asks the server to text a verification code to the phone number given as the first execute
 * argument. onPreExecute shows a cancelable progress dialog on the UI thread and stores it in
 * progressDialog. doInBackground then sends "ticket.sendSmsCode" through ApiClient, and
 * onPostExecute closes that dialog and toasts the outcome.
 */
package com.dorrabex.ticket.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.mellerex.log.Logger;
import com.dorrabex.ticket.R;
import com.dorrabex.ticket.common.AppConstants;
import com.dorrabex.ticket.model.BaseResult;
import com.dorrabex.ticket.net.ApiClient;
import com.dorrabex.ticket.util.AppUtils;
import com.dorrabex.ticket.util.DialogUtil;

import java.util.HashMap;
import java.util.Map;

public class SendSmsCodeTask extends AsyncTask<String, Integer, BaseResult> {

    private static final String TAG = SendSmsCodeTask.class.getSimpleName();
    private Activity activity;
    private ProgressDialog progressDialog;

    public SendSmsCodeTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected BaseResult doInBackground(String... params) {
        return requestSmsCode(params);
    }

    private BaseResult requestSmsCode(String... params) {
        Logger.log(TAG, "@@...kyt...SendSmsCodeTask ---------------------> ");
        // The phone number is read before the try block, so callers must pass at least one
        // argument.
        String telNo = params[0];
        BaseResult smsCodeResult = null;
        try {
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("method", "ticket.sendSmsCode");
            paramsMap.put("telephone", telNo);
            // Any exception is printed and swallowed, which leaves null; onPostExecute reports
            // null as the generic load-failure string.
            smsCodeResult = ApiClient.request(activity, paramsMap, BaseResult.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return smsCodeResult;
    }

    @Override
    protected void onPostExecute(BaseResult result) {
        String msg = "";
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // A result whose errorcode equals AppConstants.defaultCode counts as success, and its
        // server msg is replaced by a fixed notice that the code stays valid for 60 seconds. Any
        // other code toasts the server msg, and an empty msg toasts nothing.
        if (result == null) {
            msg = activity.getString(R.string.load_info_failed);
        } else {
            msg = result.msg;
            if (AppConstants.defaultCode.equals(result.errorcode)) {
                msg = "验证码短信已发送，请及时接收。验证码有效期为60秒，过期请重新获取！";
            }
        }

        if (!TextUtils.isEmpty(msg)) {
            DialogUtil.showToast(activity, msg);
        }
    }

    @Override
    protected void onPreExecute() {
        // Returning early only skips the dialog, because AsyncTask still runs doInBackground
        // afterwards. progressDialog then stays null and onPostExecute skips the dismiss.
        if (!AppUtils.checkNetworkOrAlert(activity)) {
            return;
        }
        if (activity.isFinishing()) {
            return;
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        progressDialog = ProgressDialog.show(activity, null, "短信发送中，请稍候...", true, true);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        // Cancelling the dialog with back cancels the task and interrupts the worker. AsyncTask
        // then calls onCancelled instead of onPostExecute, so no toast appears.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                SendSmsCodeTask.this.cancel(true);
            }
        });
    }

}
