/*
 * Fetches an encoded payment payload and signature for the chosen bank from the server, then loads
 * the bank's WAP payment page in PayByWapBankAct's WebView. The bank id comes from the activity's
 * fromPage field. onPostExecute dismisses the shared progress dialog and offers a retry on
 * failure. Otherwise it builds the page URL and attaches clients that keep navigation inside the
 * WebView and drive the activity's progress bar.
 */
package com.dorrabex.ticket.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorrabex.ticket.R;
import com.dorrabex.ticket.common.ServerUrls;
import com.dorrabex.ticket.model.WapEncode;
import com.dorrabex.ticket.net.ApiClient;
import com.dorrabex.ticket.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 从服务器获取WAP支付签名加密串的异步任务
 */
final class WapEncodeTask extends AsyncTask<Void, Void, WapEncode> {

    final PayByWapBankAct activity;

    WapEncodeTask(PayByWapBankAct activity) {
        this.activity = activity;
    }

    private WapEncode requestWapEncode() {
        WapEncode wapEncode = null;
        try {
            Map<String, Object> paramsMap = new HashMap<String, Object>();
            paramsMap.put("method", "pay.wapEncode");
            paramsMap.put("busiType", "ticket");
            paramsMap.put("orderId", activity.order.orderId);
            paramsMap.put("payType", "3");
            // The bank id sent is whatever the activity holds in fromPage.
            paramsMap.put("bankId", activity.fromPage);
            paramsMap.put("account", "");
            paramsMap.put("password", "");
            paramsMap.put("amount", activity.order.totalPrice);

            // Example: totalPrice "45" and price "15" give vol 3.0, sent as volume "3.0" and in
            // the description "客运通：3.0张，45元".
            float vol = Float.parseFloat(activity.order.totalPrice)
                    / Float.parseFloat(activity.order.price);
            paramsMap.put("orderDesc", "客运通：" + vol + "张，"
                    + activity.order.totalPrice + "元");
            paramsMap.put("volume", String.valueOf(vol));
            paramsMap.put("teleNum", activity.customer.phone);
            paramsMap.put("cardUsername", "");
            paramsMap.put("cardUserID", "");
            paramsMap.put("phoneType", "");

            // Any failure returns null, and onPostExecute then shows it without loading a page.
            wapEncode = ApiClient.request(activity.activity, paramsMap,
                    WapEncode.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wapEncode;
    }

    @Override
    protected WapEncode doInBackground(Void... params) {
        return requestWapEncode();
    }

    @Override
    protected void onPostExecute(WapEncode wapEncode) {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        if (wapEncode == null) {
            // The retry dialog gets the generic load-failure string, and the WebView keeps the
            // page it already showed.
            activity.showRetryDialog(activity.getString(R.string.load_info_failed));
            return;
        }
        // URL shape: wapOrderUrl?data=<encode>&sign=<sign>, with both values appended exactly as
        // the server returned them.
        StringBuilder url = new StringBuilder();
        url.append(ServerUrls.wapOrderUrl).append("?");
        url.append("data=").append(wapEncode.encode).append("&");
        url.append("sign=").append(wapEncode.sign);
        activity.webView.loadUrl(url.toString());
        // 监听页面跳转
        activity.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // 监听网页加载的进度
        activity.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                activity.progressBar.setProgress(progress);
                if (progress == 100) {
                    // 加载完成后延迟500ms隐藏进度条
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activity.progressBar.setVisibility(View.GONE);
                        }
                    }, 500);
                }
            }
        });
    }

    @Override
    protected void onPreExecute() {
        // The dialog cannot be cancelled. It is skipped when the network check returns false,
        // while the request still runs.
        if (AppUtils.checkNetworkOrAlert(activity.activity)) {
            activity.progressDialog = ProgressDialog.show(activity.activity,
                    null, "初始化中...", true, false);
            activity.progressDialog.setCanceledOnTouchOutside(false);
        }
    }

}
