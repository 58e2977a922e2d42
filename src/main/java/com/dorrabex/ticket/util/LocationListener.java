/*
 * Receives location callbacks for LocationHelper and stores the result. A non-empty address goes
 * to the preference store, and a string built from c() and b() joined by a comma goes into the
 * memory cache under key_cur_location.
 */
package com.dorrabex.ticket.util;

import android.text.TextUtils;

import com.dorrabex.ticket.data.DataHub;

public final class LocationListener implements com.baidu.location.c {

    final LocationHelper helper;
    
    public LocationListener(LocationHelper helper) {
        this.helper = helper;
    }
    
    @Override
    public final void a(com.baidu.location.a location) {
        String address = "";

        if (location != null) {
            address = location.b.b;
            
            if(!TextUtils.isEmpty(address)){
                DataHub.getInstance();
                DataHub.getPreferenceStore(helper.context).setPositionAddrInfo(address);
            }
            
            String locationStr = location.c()+","+location.b();
            
            //缓存当前经纬度
            DataHub.getInstance();
            DataHub.getMemoryCache().put("key_cur_location", locationStr);
        }
        // Runs whether or not a location arrived, so every callback ends with this call on the
        // helper's client.
        if (null != helper.locationClient) {
            helper.locationClient.c();
        }
    }
}
