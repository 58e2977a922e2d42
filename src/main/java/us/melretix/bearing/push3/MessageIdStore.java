package us.melretix.bearing.push3;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;

public final class MessageIdStore {
    private SharedPreferences prefs;

    public MessageIdStore(Context paramContext) {
        prefs = paramContext.getSharedPreferences("message_id", Context.MODE_PRIVATE);
    }

    public final boolean isDuplicate(String paramString) {
        boolean flag = prefs.contains(paramString);
        if (!flag)
            prefs.edit().putLong(paramString, System.currentTimeMillis()).commit();
        Iterator localIterator = prefs.getAll().keySet().iterator();
        while (true) {
            if (!localIterator.hasNext())
                return flag;
            String str = (String) localIterator.next();
            if (System.currentTimeMillis() - prefs.getLong(str, -1L) > 86400000L)
                prefs.edit().remove(str).commit();
        }
    }
}
