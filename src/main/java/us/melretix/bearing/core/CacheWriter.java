/*
 * Runnable that appends one Event to the app's JSON cache file, named "bearing_cache_" plus the
 * package name. It reads the existing JSON, or starts an empty object when the file is absent or
 * empty. It lets EventStore add the event, then writes the whole object back, overwriting the
 * file.
 */
package us.melretix.bearing.core;

import android.content.Context;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import us.melretix.bearing.report.Event;
import us.melretix.bearing.report.EventStore;

public final class CacheWriter implements Runnable {
    private Context context;
    private Event info;
    private JSONObject json;

    public CacheWriter(Context context, Event info) {
        this.context = context;
        this.info = info;
    }

    public final void run() {
        try {
            File file = CacheFiles.getFile(this.context, "bearing_cache_" + this.context.getPackageName());
            String content = "";
            if (file.exists()) {
                content = CacheFiles.read(file);
            }

            // A file that exists but is empty is treated the same as a missing file.
            if (content.length() != 0) {
                this.json = new JSONObject(content);
            } else {
                this.json = new JSONObject();
            }

            EventStore store = new EventStore(this.json);
            this.json = store.add(this.info).getJson();
            CacheFiles.write(this.json.toString(), file);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
