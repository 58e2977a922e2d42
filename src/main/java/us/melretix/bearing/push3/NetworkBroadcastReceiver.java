/*
 * Reacts to connectivity changes for PushService: it connects when the active network is up and
 * clears the push connection otherwise.
 */
package us.melretix.bearing.push3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import us.melretix.bearing.PushService;
import us.melretix.bearing.connection.PushConnection;

public class NetworkBroadcastReceiver extends BroadcastReceiver {
    private PushService pushService;

    public NetworkBroadcastReceiver(PushService pushService) {
        this.pushService = pushService;
        // Registers the service as PushConnection's context before any connection work that needs
        // it.
        PushConnection.setContext(pushService);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // network changed: connect when connected, drop the connection when lost
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Stored on the service so it holds the latest state. It is null when there is no active
        // network, which is treated as disconnected.
        pushService.networkInfo = manager.getActiveNetworkInfo();
        if (pushService.networkInfo != null && pushService.networkInfo.isConnected()) {
            pushService.connect();
        } else {
            PushService.clearConnection();
        }
    }
}
