/*
 * Keeps arbitrary objects by string key in one process-wide map owned by the class's single
 * instance. Every accessor is synchronized on that instance, so reads, writes and clearing never
 * interleave across threads.
 */
package com.dorrabex.ticket.data.memory;

import java.util.HashMap;

public final class MemoryCache
{
    private static MemoryCache                instance = null;
    
    private HashMap<String, Object> entries  = null;
    
    private MemoryCache()
    {
        this.entries = new HashMap<String, Object>();
    }
    
    public static synchronized MemoryCache getInstance()
    {
        if(null == instance)
        {
            instance = new MemoryCache();
        }
        return instance;
    }
    
    public final synchronized Object get(String key)
    {
        return entries.get(key);
    }
    
    public final synchronized void put(String key, Object value)
    {
        entries.put(key, value);
    }
    
    public final synchronized void clear()
    {
        entries.clear();
    }
}
