/*
 * Subscribes to push messages when the device finishes booting or when connectivity changes. It
 * does so only if a network is connected and push is enabled in the stored preferences; any other
 * broadcast action is ignored.
 */
package com.dorrabex.ticket.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dorrabex.ticket.util.NetworkUtils;

import us.melretix.bearing.BearingPush;
import us.melretix.bearing.PushPrefs;

public class BootReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// The connectivity broadcast also fires when the connection drops, which is why the
		// connection check follows.
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) || ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // Returns early unless NetworkUtils reports a connection.
            if (!NetworkUtils.isNetworkConnected(context)) return;
            PushPrefs pushPrefs = new PushPrefs(context);
            // BearingPush.subscribe(context) is called only when pushPrefs.isPushEnabled() returns true.
            if (pushPrefs.isPushEnabled()) {
            	BearingPush.subscribe(context);
            }
        }
	}

}
