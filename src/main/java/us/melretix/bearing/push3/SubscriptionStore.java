/*
 * Persists topic-to-package mappings in the private bearing_sub preferences, one key per topic and
 * the package as its value, so broadcast handling can record, look up, list and drop
 * subscriptions.
 */
package us.melretix.bearing.push3;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class SubscriptionStore {
    private final String prefName = "bearing_sub";
    private static final String logTag = SubscriptionStore.class.getCanonicalName();
    private SharedPreferences prefs;
    private final Context context;

    public SubscriptionStore(Context _context) {
        this.context = _context;
        prefs = _context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public final String getPackageByTopic(String topic) {
        // Returns null when no package is stored under the topic.
        return prefs.getString(topic, null);
    }

    public final void saveSubscription(String topic, String packageName) {
        // If the topic is unmapped or mapped to a different package (ignoring case), one existing
        // entry for this package is removed first. Re-subscribing a package under a new topic
        // therefore replaces its old topic.
        if ( !prefs.getAll().isEmpty() && prefs.getString(topic, "").equalsIgnoreCase(packageName) == false) {
            removePackage(packageName);
        }
        prefs.edit().putString(topic, packageName).commit();
    }

    public final String[] getTopics() {
        Set allKeySet = prefs.getAll().keySet();
        return (String[]) allKeySet.toArray(new String[allKeySet.size()]);
    }

    /**
     * The pre-check matches exactly, while the loop compares ignoring case. The loop stops after
     * the first removal, so at most one topic is deleted per call.
     */
    public final void removePackage(String packageName) {
        if(prefs.getAll().containsValue(packageName)) {
            for(String k : prefs.getAll().keySet()) {
                if(prefs.getString(k, "").equalsIgnoreCase(packageName)) {
                    prefs.edit().remove(k).commit();
                    break;
                }
            }
        }
    }

}
