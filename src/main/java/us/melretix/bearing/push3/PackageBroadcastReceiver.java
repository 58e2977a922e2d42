/*
 * Keeps the subscription store in step with installed packages. An added package, or a
 * bearing.push.sub request from a client, saves a topic-to-package mapping and subscribes to that
 * topic when a connection exists. A removed package drops its mapping. Topics come from the
 * package's BEARING_APPLICATION_ID manifest meta-data where present.
 */
package us.melretix.bearing.push3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import us.melretix.bearing.PushService;
import us.melretix.bearing.connection.PushConnection;

public class PackageBroadcastReceiver extends android.content.BroadcastReceiver {
    private static final String logTag = PackageBroadcastReceiver.class.getCanonicalName();
    private PushService pushService = null;

    public PackageBroadcastReceiver(PushService pushService) {
        this.pushService = pushService;
    }

    /**
     * Reads the ID string from the package's manifest meta-data. Callers check hasApplicationId
     * first, because metaData may be null.
     */
    private static String getApplicationId(Context context, String packageName) throws PackageManager.NameNotFoundException {
        Bundle bundle = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData;
        return bundle.getString("BEARING_APPLICATION_ID");
    }

    /**
     * Returns false when the package declares no meta-data at all. Throws NameNotFoundException
     * when the package is not installed.
     */
    private static boolean hasApplicationId(Context context, String packageName) throws PackageManager.NameNotFoundException {
        Bundle bundle = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData;
        if(bundle != null) {
            return bundle.containsKey("BEARING_APPLICATION_ID");
        } else {
            return false;
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        SubscriptionStore appSub = new SubscriptionStore(context);
        try {
            // when packages changed, update
            if (Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(intent.getAction())) {
                // Takes the package name from the data URI; for example, package:com.example.app
                // yields com.example.app.
                String packageName = intent.getData().getSchemeSpecificPart();
                String appId = hasApplicationId(context, packageName) ? getApplicationId(context, packageName) : null;
                // Accepts only IDs with at least two characters after trimming; for example, " x "
                // trims to "x" and is ignored.
                if(packageName != null && appId != null && appId.trim().length() > 1) {
                    appSub.saveSubscription(appId, packageName);
                    // Subscribes live only while a connection exists; otherwise only the saved
                    // mapping is kept.
                    if (PushService.getConnection() != null) {
                        PushConnection.subscribe(appId);
                    }
                }
            }

            if (Intent.ACTION_PACKAGE_REMOVED.equalsIgnoreCase(intent.getAction())) {
                // Drops the mapping whose stored package matches the removed one.
                appSub.removePackage(intent.getData().getSchemeSpecificPart());
            }

            // when client update sub, update. recevie intent from client

            if ("bearing.push.sub".equalsIgnoreCase(intent.getAction())) {
                String packageName = intent.getStringExtra("bearing.extra.subscribe.package");
                String topic = intent.getStringExtra("bearing.extra.subscribe.topic");
                // Falls back to the topic extra when the package declares no application ID, so a
                // client without the meta-data key can name its own topic.
                String appId = hasApplicationId(context, packageName) ? getApplicationId(context, packageName) : topic;
                if(packageName != null && appId != null && appId.trim().length() > 1) {
                    appSub.saveSubscription(appId, packageName);
                    if (PushService.getConnection() != null) {
                        PushConnection.subscribe(appId);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // An unresolvable package ends handling of this broadcast; the error is only printed,
            // and any later branches are skipped.
            e.printStackTrace();
        }

    }
}
