/*
 * Searches the bus schemes from the recent departure station to the chosen destination for an
 * optional date and time, then passes the SchemeListResult to the Callback. querySchemes reads the
 * recent city, end city and start station from TicketStore into fields, picks the destination
 * value depending on whether the city is special, and sends ticket.qryscheme. Any exception while
 * building or sending the request yields null. onPreExecute gates onStart on a network check.
 */
package com.dorrabex.ticket.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.mellerex.log.Logger;
import com.dorrabex.ticket.data.store.TicketStore;
import com.dorrabex.ticket.model.City;
import com.dorrabex.ticket.model.DestStationDto;
import com.dorrabex.ticket.model.EndCity;
import com.dorrabex.ticket.model.SchemeListResult;
import com.dorrabex.ticket.model.Station;
import com.dorrabex.ticket.net.ApiClient;
import com.dorrabex.ticket.util.AppUtils;

import java.util.HashMap;

/**
 * @title   : 班次查询任务
 * @type    : SchemeListTask
 */
public class SchemeListTask extends AsyncTask<String, Void, SchemeListResult> {
    private static final String TAG = SchemeListTask.class.getSimpleName();

    private Activity activity;

    /**
     * These three fields are overwritten from TicketStore at the start of each query and are only
     * read inside querySchemes.
     */
    private City city;
    private EndCity endCity;
    private Station startStation;

    private Callback<SchemeListResult> callback;

    /**
     * 构造方法
     * @param activity Activity
     */
    public SchemeListTask(Activity activity) {
        super();
        this.activity = activity;
    }

    /**
     * 获取班次列表方法
     * @param params String[]
     * @return SchemeListResult
     */
    private SchemeListResult querySchemes(String... params) {
        // execute must get at least two strings. These reads sit before the try, so a shorter
        // array throws out of doInBackground instead of returning null. An empty date or time is
        // allowed and is simply omitted from the request.
        String date = params[0];
        String time = params[1];
        city = TicketStore.getRecentCity(activity);
        endCity = TicketStore.getRecentEndCity(activity);
        startStation = TicketStore.getRecentStation(activity);

        // The log lines dereference startStation inside the try block, so a missing start station
        // gives a null result.
        try {
            Logger.debug(TAG, "@@...kyt...QrySchemeTask ---------------------> ");
            Logger.debug(TAG, "@@...kyt...QrySchemeTask date = " + date);
            Logger.debug(TAG, "@@...kyt...QrySchemeTask time = " + time);
            Logger.debug(TAG, "@@...kyt...QrySchemeTask start station = " + startStation.stname);
            Logger.debug(TAG, "@@...kyt...QrySchemeTask spcode = " + startStation.spcode);
            Logger.debug(TAG, "@@...kyt...QrySchemeTask stcode = " + startStation.stcode);

            HashMap<String, String> requestParams = new HashMap<String, String>();
            requestParams.put("method", "ticket.qryscheme");
            // A missing recent city throws here as well and is caught, giving null.
            requestParams.put("cityid", city.cityid);
            requestParams.put("spcode", startStation.spcode);
            requestParams.put("departstation", startStation.stcode);
            // For special cities the destination is the stored station code, and deststation is
            // left out if no station code is stored. Otherwise the destination is the end city
            // name, and a missing end city throws and yields null.
            if (TicketStore.isSpecialCity(activity)) {
                DestStationDto dto = TicketStore.getDestStation(activity);
                if (dto != null && dto.stationCode != null) {
                    Logger.debug(TAG, "@@...kyt...query endCity = " + dto.stationCode);
                    Logger.debug(TAG, "@@...kyt...query endCity = " + dto.cityName);
                    requestParams.put("deststation", dto.stationCode);
                }
            } else {
                Logger.debug(TAG, "@@...kyt...query endCity = " + endCity.cityName);
                requestParams.put("deststation", endCity.cityName);
            }
            // Example: execute(d, "") sends date=d and no time field.
            if (!TextUtils.isEmpty(date)) {
                requestParams.put("date", date);
            }
            if (!TextUtils.isEmpty(time)) {
                requestParams.put("time", time);
            }
            return ApiClient.request(activity, requestParams, SchemeListResult.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * This method is final although the class is not, so subclasses cannot replace how the
     * callback is stored.
     */
    public final void setCallback(Callback<SchemeListResult> callback) {
        this.callback = callback;
    }

    @Override
    protected SchemeListResult doInBackground(String... params) {
        return querySchemes(params);
    }

    @Override
    protected void onPostExecute(SchemeListResult result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    @Override
    protected void onPreExecute() {
        // A failed network check only skips onStart; the search still runs.
        if (AppUtils.checkNetworkOrAlert(activity)) {
            if (callback != null) {
                callback.onStart();
            }
        }
    }
}
