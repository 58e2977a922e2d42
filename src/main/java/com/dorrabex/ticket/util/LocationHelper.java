/*
 * Keeps one process-wide location client. It is built once with a fixed set of options and bound
 * to a LocationListener that holds this helper. requestLocation calls the client, and the listener
 * reads this helper's context and locationClient fields to store results and act on the client.
 */
package com.dorrabex.ticket.util;

import android.content.Context;

import com.baidu.location.k;

public class LocationHelper {
    static final String TAG = LocationHelper.class.getSimpleName();
    
    com.baidu.location.e locationClient = null;
    Context context;
    
    private com.baidu.location.c locationListener = new LocationListener(this);
    
    private static LocationHelper instance;
    
    private LocationHelper(Context context) {
        this.context = context;
        setupClient();
    }
    
    /**
     * Only the first call's context is kept. Later calls return the same instance and ignore their
     * argument.
     */
    public static synchronized LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context);
        }
        
        return instance;
    }

    /**
     * The listener is registered before the options are applied. If the client is rebuilt, the
     * same listener object is reused.
     */
    private void setupClient() {
        locationClient = new com.baidu.location.e(context);
        locationClient.b(locationListener);
        k option = new k();
        option.a();
        option.a("bd09ll");// 返回经纬度类型
        option.b("all");// 设置发起定位请求时，是否需要包含地址信息
        option.b();
        option.c();
        
        locationClient.a(option);
    }
    
    public final void requestLocation() {
        // The client is rebuilt only when the field is null.
        if (null == locationClient) {
            setupClient();
        }
        locationClient.b();
    }
}
