/*
 * On a background thread, formats the current local time and inserts one row into stattb through
 * the shared StatDbHelper. The row holds the ad id, the type, AdView.appId, that time, and the
 * ad's testFlag and dynContent.
 */
package com.mellerex.ad;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 记录广告监测数据的线程
 */
final class StatRecordThread extends Thread {

	private AdInfo ad;
	private final int statType;

	StatRecordThread(AdInfo ad, int type) {
		this.ad = ad;
		this.statType = type;
	}

	@Override
	public final void run() {
		StatDbHelper statDb = StatDbHelper.getInstance(ad.context);
		Calendar t = Calendar.getInstance(TimeZone.getDefault());
		String yearStr = String.valueOf(t.get(Calendar.YEAR));
		String monthStr = String.valueOf(t.get(Calendar.MONTH) + 1);
		String dayStr = String.valueOf(t.get(Calendar.DAY_OF_MONTH));
		String hourStr = null;
		String minuteStr = null;
		String secondStr = null;
		String timeStr = null;
		// Pads month and day to two digits to give yyyy-MM-dd: month 3 and day 7 give "-03-07",
		// and month 11 and day 7 give "-11-07". Calendar.MONTH is zero-based, hence the + 1.
		if ((t.get(Calendar.MONTH) + 1) <= 9 && t.get(Calendar.DAY_OF_MONTH) <= 9)
			timeStr = yearStr + "-0" + monthStr + "-0" + dayStr;
		else if ((t.get(Calendar.MONTH) + 1) > 9 && t.get(Calendar.DAY_OF_MONTH) > 9)
			timeStr = yearStr + "-" + monthStr + "-" + dayStr;
		else if ((t.get(Calendar.MONTH) + 1) <= 9 && t.get(Calendar.DAY_OF_MONTH) > 9)
			timeStr = yearStr + "-0" + monthStr + "-" + dayStr;
		else if ((t.get(Calendar.MONTH) + 1) > 9 && t.get(Calendar.DAY_OF_MONTH) <= 9)
			timeStr = yearStr + "-" + monthStr + "-0" + dayStr;
		hourStr = t.get(Calendar.HOUR_OF_DAY) < 10 ? "0" + String.valueOf(t.get(Calendar.HOUR_OF_DAY)) : String.valueOf(t.get(Calendar.HOUR_OF_DAY));
		minuteStr = t.get(Calendar.MINUTE) < 10 ? "0" + String.valueOf(t.get(Calendar.MINUTE)) : String.valueOf(t.get(Calendar.MINUTE));
		secondStr = t.get(Calendar.SECOND) < 10 ? "0" + String.valueOf(t.get(Calendar.SECOND)) : String.valueOf(t.get(Calendar.SECOND));
		// Hour, minute and second get the same padding, so 9:05:00 is written "09:05:00", and the
		// whole string reads yyyy-MM-dd HH:mm:ss on a 24-hour clock.
		timeStr += " " + hourStr + ":" + minuteStr + ":" + secondStr;
		int adId = ad.getAdId();
		String appIdString = AdView.appId;
		// Only types 1 and 2 insert a row. Any other type formats the time and stores nothing.
		if (this.statType == 1) {
			int statType = 1;
			statDb.execSql("insert into stattb values(?,?,?,?,?,?)", new Object[] {
					Integer.valueOf(adId), Integer.valueOf(statType), appIdString, timeStr, ad.testFlag, ad.dynContent
				});
		}
		else if (this.statType == 2) {
			int statType = 2;
			statDb.execSql("insert into stattb values(?,?,?,?,?,?)", new Object[] {
					Integer.valueOf(adId), Integer.valueOf(statType), appIdString, timeStr, ad.testFlag, ad.dynContent
				});
		}
	}

}
