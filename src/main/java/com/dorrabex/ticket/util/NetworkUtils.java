/*
 * Reports whether the device has an active network in the CONNECTED state, using
 * ConnectivityManager.
 */
package com.dorrabex.ticket.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {

    /**
     * 检查网络是否连接
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == cm) {
            return false;
        }
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // Having no active network counts as not connected, and so does an active network that is
        // connecting or disconnected.
        if (networkInfo == null || networkInfo.getState() != NetworkInfo.State.CONNECTED) {
            return false;
        }
        return true;
    }
}
