/*
 * Stores statistics rows in the SQLite table stattb through one shared instance from getInstance.
 * Each synchronized method opens the database, runs its statement and closes it again, so no
 * connection stays open between calls. StatRecordThread inserts through execSql, queryStats reads
 * rows back as StatBean objects, and clearStats deletes them all.
 */
package com.mellerex.ad;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public final class StatDbHelper extends SQLiteOpenHelper {

	private static StatDbHelper staticdb;

	private SQLiteDatabase db = null;

	private static String dbName = "statdb";
	/**
	 * Raising this version makes onUpgrade drop and recreate stattb, which discards the stored
	 * rows.
	 */
	private static int dbVersion = 2;
	private static String CREATE_TABLE_SQL = "create table stattb(ad_id text not null,"
			+ "stat_type integer not null,"
			+ "app_id text not null,"
			+ "start_time text not null,"
			+ "test_flag text not null,"
			+ "dyn_content text not null);";

	private StatDbHelper(Context context) {
		super(context, dbName, null, dbVersion);
	}

	public static StatDbHelper getInstance(Context context) {
		if (staticdb == null) {
			staticdb = new StatDbHelper(context);
		}
		return staticdb;
	}

	/**
	 * Returns an empty list when no rows match, and null when the query or a column lookup throws.
	 * sql runs as given, with no bound arguments.
	 */
	public final synchronized ArrayList queryStats(String sql) {
		try {
			db = this.getReadableDatabase();
			Cursor c = db.rawQuery(sql, null);
			System.out.println("DBAdapter游标条目：" + c.getCount());
			ArrayList statList = new ArrayList();
			StatBean stat = null;
			while (c.moveToNext()) {
				stat = new StatBean();
				stat.setAdId(c.getString(c.getColumnIndex("ad_id")));
				stat.setStatType(c.getInt(c.getColumnIndex("stat_type")));
				stat.setAppId(c.getString(c.getColumnIndex("app_id")));
				stat.setStartTime(c.getString(c.getColumnIndex("start_time")));
				stat.setTestFlag(c.getString(c.getColumnIndex("test_flag")));
				stat.setDynContent(c.getString(c.getColumnIndex("dyn_content")));
				statList.add(stat);
			}
			if (!c.isClosed()) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
			return statList;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return null;
	}

	public final synchronized void clearStats() {
		try {
			db = this.getReadableDatabase();
			db.execSQL("delete from stattb");
			if (db != null) {
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	/**
	 * objs bind to the ? placeholders in order. Every stattb column is not null, so a null value
	 * makes the statement fail; the exception is printed and nothing is stored.
	 */
	public final synchronized void execSql(String sql, Object objs[]) {
		try {
			db = this.getWritableDatabase();
			db.execSQL(sql, objs);
			if (db != null) {
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_SQL);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists stattb");
		db.execSQL(CREATE_TABLE_SQL);
	}
}
