/*
 * Loads the ticket purchase notice for a HelpPage in the background and shows it there.
 * onPreExecute shows the page's progress bar, and doInBackground asks the server through
 * ApiClient.requestV12. onPostExecute hides the bar, then either passes the returned http_url to
 * page.loadHelpUrl or shows an alert whose confirm button closes the page.
 */
package com.dorrabex.ticket.activity;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.dorrabex.ticket.R;
import com.dorrabex.ticket.model.BuyDescResult;
import com.dorrabex.ticket.net.ApiClient;
import com.dorrabex.ticket.util.DialogUtil;

import java.util.HashMap;

/**
 * 下载购票须知并显示
 * */
final class BuyDescTask extends AsyncTask
{
  final HelpPage page;
  
  BuyDescTask(HelpPage helpPage)
  {
    this.page = helpPage;
  }
  
  /**
   * Any exception from the request is printed and swallowed, so a failed request yields null.
   * onPostExecute treats null the same as an empty URL.
   */
  private BuyDescResult fetchBuyDesc()
  {
    BuyDescResult result = null;
    try
    {
      HashMap<String, String> params = new HashMap<String, String>();
      params.put("method", "ticket.buyDesc");
      result = ApiClient.requestV12(page.activity, params, BuyDescResult.class);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return result;
  }
  
  protected final Object doInBackground(Object... arg0)
  {
    return fetchBuyDesc();
  }
  
  protected final void onPostExecute(Object result)
  {
    BuyDescResult buyDescResult = (BuyDescResult) result;
    // 隐藏进度条
    page.progressBar.setVisibility(View.GONE);
    if (null != buyDescResult && !TextUtils.isEmpty(buyDescResult.http_url))
    {
      // 加载购票须知内容
      page.loadHelpUrl(buyDescResult.http_url);
    }
    else
    {
      // 显示提示信息
      DialogUtil.showAlertDialog(page.activity, page.getString(R.string.alert_tips_title), "购票须知加载未成功，请稍后再试！", "确认", new DialogInterface.OnClickListener()
      {
        public final void onClick(DialogInterface dialog, int which)
        {
          dialog.cancel();
          // finish() runs after cancel(), so confirming the alert also leaves the HelpPage.
          page.finish();
        }
      }, false, null, null);
    }
  }
  
  protected final void onPreExecute()
  {
    page.progressBar.setVisibility(View.VISIBLE);
  }
}
