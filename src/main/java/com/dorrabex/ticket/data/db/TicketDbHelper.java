/*
 * Opens one shared SQLite database file through Android's SQLiteOpenHelper and creates three
 * tables, for end names, stations and destinations, when the file is first made. The same creation
 * routine runs again on every schema upgrade, and because each statement uses "if not exists" an
 * upgrade adds only missing tables and leaves existing tables and their rows as they are.
 */
package com.dorrabex.ticket.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorrabex.ticket.city.db.CityDatabase;

public final class TicketDbHelper extends SQLiteOpenHelper
{
    private static final String DB_NAME = "TicketSA.db";
    
    private static TicketDbHelper  instance = null;
    
    
    private TicketDbHelper(Context context)
    {
        // Schema version 5; raising this number makes SQLiteOpenHelper call onUpgrade on the next
        // open.
        super(context, DB_NAME, null, 5);
    }
    
    /**
     * Passes the shared helper to CityDatabase, so getInstance(Context) must have run first or
     * null is passed instead.
     */
    public static CityDatabase getDbManager(){
    	return CityDatabase.getInstance(instance);
    }
    
    public static synchronized TicketDbHelper getInstance(Context context)
    {
        if(null == instance)
        {
            instance = new TicketDbHelper(context);
        }
        return instance;
    }
    

    @Override
    public final void onCreate(SQLiteDatabase db)
    {
    	db.execSQL("create table if not exists ends_table (_id integer primary key autoincrement, end_name text);");
        db.execSQL("create table if not exists station_table1 (_id integer primary key autoincrement, spcode text, stcode text, stname text, cityid text, local text, address text, presales text, contact text);");
        db.execSQL("create table if not exists dest_table (_id integer primary key autoincrement, dest_name text,dest_pinyin text);");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        onCreate(db);
    }
}
