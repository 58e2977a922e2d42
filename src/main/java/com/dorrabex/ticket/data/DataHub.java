/*
 * Gives callers one entry point to the app's three storage layers: key-value preferences, an
 * in-memory object map and the SQLite helper. The static accessors return each layer's own shared
 * instance, so reaching them does not depend on getInstance() having been called.
 */
package com.dorrabex.ticket.data;

import android.content.Context;

import com.dorrabex.ticket.data.db.TicketDbHelper;
import com.dorrabex.ticket.data.memory.MemoryCache;
import com.dorrabex.ticket.data.store.PreferenceStore;

public final class DataHub
{
    private static DataHub instance = null;
    
    
    private DataHub()
    {
    }
    
    /**
     * Creates the single instance lazily and is synchronized, so two threads calling for the first
     * time cannot each build one.
     */
    public static synchronized DataHub getInstance()
    {
        if(null == instance)
        {
            instance = new DataHub();
        }
        return instance;
    }
    
    /**
     * 获取首选项存储
     */
    public static PreferenceStore getPreferenceStore(Context context)
    {
        return PreferenceStore.getInstance(context);
    }
    
    /**
     * 获取内存缓存
     */
    public static MemoryCache getMemoryCache()
    {
        return MemoryCache.getInstance();
    }
    
    /**
     * 获取SQLite数据库
     */
    public static TicketDbHelper getDatabase(Context context)
    {
        return TicketDbHelper.getInstance(context);
    }
}
