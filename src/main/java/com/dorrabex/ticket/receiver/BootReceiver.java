package com.dorrabex.ticket.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dorrabex.ticket.util.NetworkUtils;

import us.melretix.bearing.b_2;
import us.melretix.bearing.d;

public class BootReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Handles both the boot broadcast and connectivity changes.
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) || ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // Returns early when NetworkUtils reports a connection.
            if (NetworkUtils.isNetworkConnected(context)) return;
            d pushPrefs = new d(context);
            // b_2.a(context) is called only when pushPrefs.a() returns true.
            if (pushPrefs.a()) {
            	b_2.a(context);
            }
        }
	}

}
