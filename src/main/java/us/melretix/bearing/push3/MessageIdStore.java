/*
 * Detects repeated message IDs by recording each new ID with its arrival time in the private
 * message_id preferences and pruning entries older than one day.
 */
package us.melretix.bearing.push3;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;

public final class MessageIdStore {
    private SharedPreferences prefs;

    public MessageIdStore(Context context) {
        prefs = context.getSharedPreferences("message_id", Context.MODE_PRIVATE);
    }

    /**
     * Returns true only if the ID was already recorded. A new ID is stored before the sweep, so it
     * survives this call, and every call deletes each entry older than 86,400,000 ms (24 hours).
     */
    public final boolean isDuplicate(String msgId) {
        boolean duplicate = prefs.contains(msgId);
        if (!duplicate)
            prefs.edit().putLong(msgId, System.currentTimeMillis()).commit();
        Iterator keys = prefs.getAll().keySet().iterator();
        while (true) {
            if (!keys.hasNext())
                return duplicate;
            String key = (String) keys.next();
            if (System.currentTimeMillis() - prefs.getLong(key, -1L) > 86400000L)
                prefs.edit().remove(key).commit();
        }
    }
}
