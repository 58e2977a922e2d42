/*
 * Fetches the destination stations reachable from the most recently chosen departure station on a
 * background thread and hands the DestStationList to a Callback. onPreExecute checks the network
 * and calls onStart, doInBackground builds and sends the request, and onPostExecute passes the
 * result, or null on any failure, to onResult. setCallback has to be called before execute for
 * either notification to arrive.
 */
package com.dorrabex.ticket.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.dorrabex.ticket.data.store.TicketStore;
import com.dorrabex.ticket.model.DestStationList;
import com.dorrabex.ticket.model.EndCity;
import com.dorrabex.ticket.model.Station;
import com.dorrabex.ticket.net.ApiClient;
import com.dorrabex.ticket.util.AppUtils;

import java.util.HashMap;

public final class DestStationListTask extends
        AsyncTask<Void, Void, DestStationList> {
    private Activity activity;
    private Callback<DestStationList> callback;

    public DestStationListTask(Activity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Reads the recent station and the optional end city from TicketStore. If no recent station is
     * stored, reading its fields throws, and the catch turns that into a null result.
     */
    private DestStationList queryDestStations() {
        try {
            Station station = TicketStore.getRecentStation(activity);
            HashMap<String, String> requestParams = new HashMap<String, String>();
            requestParams.put("method", "ticket.qryEndStation");
            requestParams.put("stationCode", station.stcode);
            requestParams.put("stationName", station.stname);
            requestParams.put("spcode", station.spcode);
            requestParams.put("qryType", "2");
            // qryValue narrows the query by end city name and is sent only when an end city is
            // stored for the station.
            EndCity endCity = TicketStore.getEndCityForStation(activity);
            if (null != endCity) {
                requestParams.put("qryValue", endCity.cityName);
            }
            return ApiClient.request(activity, requestParams, DestStationList.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setCallback(Callback<DestStationList> callback) {
        this.callback = callback;
    }

    @Override
    protected DestStationList doInBackground(Void... params) {
        return queryDestStations();
    }

    @Override
    protected void onPostExecute(DestStationList result) {

        if (callback != null) {
            callback.onResult(result);
        }
    }

    @Override
    protected void onPreExecute() {
        // The network check gates only the onStart notification; doInBackground still runs when
        // the check fails.
        if (AppUtils.checkNetworkOrAlert(activity)) {
            if (callback != null) {
                callback.onStart();
            }
        }
    }
}
