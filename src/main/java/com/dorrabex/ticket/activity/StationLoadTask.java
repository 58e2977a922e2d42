/*
 * Loads one station's details for StationDetailAct off the main thread. onPreExecute shows the
 * progress bar, and doInBackground requests ticket.qryStationInfo with the activity's startCode
 * and areaDepot. onPostExecute either stores the result and reveals the content, or shows the
 * no-content view with a toast.
 */
package com.dorrabex.ticket.activity;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.mellerex.log.Logger;
import com.dorrabex.ticket.R;
import com.dorrabex.ticket.common.AppConstants;
import com.dorrabex.ticket.model.Station;
import com.dorrabex.ticket.net.ApiClient;
import com.dorrabex.ticket.util.DialogUtil;

import java.util.HashMap;

public final class StationLoadTask extends AsyncTask
{
  final StationDetailAct stationAct;
  
  public StationLoadTask(StationDetailAct stationAct)
  {
    this.stationAct = stationAct;
  }
  
  /**
   * Any request exception is printed and turned into a null result, which onPostExecute reports
   * with the generic load-failed message.
   */
  private Station loadStation()
  {
    Logger.log(StationDetailAct.TAG, "@@...kyt...doInBackground");
    Logger.log(StationDetailAct.TAG, "@@...kyt...doInBackground" + " start station spcode = " + stationAct.startCode);
    Logger.log(StationDetailAct.TAG, "@@...kyt...doInBackground" + " start station areaDepot = " + stationAct.areaDepot);
    Logger.log(StationDetailAct.TAG, "@@...kyt...doInBackground" + " start station destCode = " + stationAct.destCode);
    Station station = null;
    try
    {
      HashMap<String, String> params = new HashMap<String, String>();
      params.put("method", "ticket.qryStationInfo");
      params.put("spcode", stationAct.startCode);
      params.put("stcode", stationAct.areaDepot);
      station = ApiClient.request(stationAct.activity, params, Station.class);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return station;
  }
  
  protected final Object doInBackground(Object... params)
  {
    return loadStation();
  }
  
  protected final void onPostExecute(Object resultObject)
  {
    Station result = (Station) resultObject;
    boolean success = false;
    String errorMsg = stationAct.getString(R.string.load_info_failed);
    if (null != result)
    {
      // Once a reply arrives, its own msg replaces the default message, so a failed reply with an
      // empty msg shows no toast at all.
      errorMsg = result.msg;
      if (AppConstants.defaultCode.equals(result.errorcode))
      {
        // 请求成功
        success = true;
        // The station must be stored before updateStationView runs, because that method reads
        // stationAct.station rather than taking it as an argument.
        stationAct.station = result;
        stationAct.updateStationView(stationAct.leftChecked);
        // progressBar隐藏，刷新完成
        stationAct.progressBar.setVisibility(View.GONE);
        stationAct.contentLayout.setVisibility(View.VISIBLE);
      }
    }
    if (!success)
    {
      if (!TextUtils.isEmpty(errorMsg))
      {
        DialogUtil.showToast(stationAct.activity, errorMsg);
      }
      // The progress bar is hidden on both paths; success shows contentLayout, and failure shows
      // noContentView.
      stationAct.progressBar.setVisibility(View.GONE);
      stationAct.noContentView.setVisibility(View.VISIBLE);
    }
  }
  
  protected final void onPreExecute()
  {
    stationAct.progressBar.setVisibility(View.VISIBLE);
  }
}
