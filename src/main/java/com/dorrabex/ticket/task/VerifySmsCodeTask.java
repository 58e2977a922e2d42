/*
 * Checks an SMS code against the server and routes the outcome: success goes to the caller's
 * callback, failure goes to a toast. Callers pass the phone number first and the code second.
 * onPreExecute shows a cancelable "verifying" dialog, doInBackground sends "ticket.verifySmsCode"
 * through ApiClient, and onPostExecute dismisses the dialog and chooses between callback and
 * toast.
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

public class VerifySmsCodeTask extends AsyncTask<String, Integer, BaseResult> {

    private static final String TAG = VerifySmsCodeTask.class.getSimpleName();
    private Activity activity;
    private ProgressDialog progressDialog;
    private Callback<BaseResult> callback;

    public VerifySmsCodeTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected BaseResult doInBackground(String... params) {

        return verifySmsCode(params);
    }

    private BaseResult verifySmsCode(String... params) {
        Logger.log(TAG, "@@...kyt...VerifySmsCodeTask ---------------------> ");
        String phone = params[0];
        // Both arguments are read before the try block, so passing fewer than two throws instead
        // of producing a null result.
        String smsCode = params[1];
        BaseResult verifyResult = null;
        try {
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("method", "ticket.verifySmsCode");
            paramsMap.put("phone", phone);
            paramsMap.put("smscode", smsCode);
            // A thrown exception is printed and leaves null, which onPostExecute turns into the
            // generic load-failure toast.
            verifyResult = ApiClient.request(activity, paramsMap, BaseResult.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return verifyResult;
    }

    public void setCallback(Callback<BaseResult> callback) {
        this.callback = callback;
    }

    @Override
    protected void onPostExecute(BaseResult result) {
        String msg = "";
        boolean callbackSuccess = false;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (result == null) {
            msg = activity.getString(R.string.load_info_failed);
        } else {
            msg = result.msg;
            // On the success code no toast is shown, even when no callback is set, so the callback
            // is the only sign of success.
            if (AppConstants.defaultCode.equals(result.errorcode)) {
                callbackSuccess = true;
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        }

        // On failure, a null result toasts the load-failure string and a non-empty server msg is
        // toasted as is. Only when msg is empty does errorcode "01" map to a fixed wrong-code
        // message; any other code with an empty msg shows nothing.
        if (!callbackSuccess) {
            if (!TextUtils.isEmpty(msg)) {
                DialogUtil.showToast(activity, msg);
            } else if (result != null) {
                msg = result.msg;
                if ("01".equals(result.errorcode)) {
                    msg = "验证码错误！";
                    DialogUtil.showToast(activity, msg);
                }
            }
        }
    }

    @Override
    protected void onPreExecute() {
        if (!AppUtils.checkNetworkOrAlert(activity)) {
            return;
        }
        if (activity.isFinishing()) {
            return;
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        progressDialog = ProgressDialog.show(activity, null, "校验中，请稍候...", true, true);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                VerifySmsCodeTask.this.cancel(true);
            }
        });
    }

}
