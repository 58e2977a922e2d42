/*
 * Date helpers that mostly work on compact yyyyMMdd strings: they parse them, compare them with
 * the current moment, shift them by days and format them for display. getStartPresaleDate and
 * getPresaleStartTime look up the recently chosen station's provider through TicketStore and turn
 * its preSellTime into the earliest bookable date and hour. Each method builds its own
 * SimpleDateFormat and Calendar in the default time zone. Parse failures are printed and never
 * rethrown.
 */
package com.dorrabex.ticket.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dorrabex.ticket.R;
import com.dorrabex.ticket.data.store.TicketStore;
import com.dorrabex.ticket.model.SPInfo;
import com.dorrabex.ticket.model.Station;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 应用开发中经常对日期/时间进行处理的工具类
 * 
 */
public final class DateUtil {

	private static String TAG = "DateUtil";
	private static String datePattern = null;
	private static String timePattern = "HH:mm";
	/**
	 * Built during static initialization as "yyyy-MM-dd HH:mm:ss.S". datePattern is declared above
	 * this field, so its null initializer runs before initDatePattern assigns it; swapping the two
	 * fields would leave datePattern null.
	 */
	public static final String LOG_TIME_PATTERN = initDatePattern() + " HH:mm:ss.S";
	private static Calendar calendar = Calendar.getInstance();
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static final String[] MONTHS = { "01", "02", "03", "04", "05", "06",
		"07", "08", "09", "10", "11", "12" };
	
	/**
	 * 格式化日期 yyyyMMdd
	 * @return
	 */
	public static String getToday() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		return formatter.format(new Date());
	}
	
	

	/**
	 * Month 0 or below becomes December of year-1, and month 13 or above becomes January of
	 * year+1, however far out of range it is. Month 3 with day 7 yields "03" and "07". The day is
	 * zero-padded below 10 but never range-checked.
	 */
	public static String normalizeDate(int year, int month, int day) {
		String monthStr = String.valueOf(month);
		if (month <= 0) {
			year--;
			monthStr = "12";
		} else if (month < 10) {
			monthStr = "0" + month;
		} else if (month > 12) {
			year++;
			monthStr = "01";
		}
		String dayStr = String.valueOf(day);
		if (day < 10) {
			dayStr = "0" + day;
		}
		StringBuilder builder = new StringBuilder();
		builder.append(year).append(monthStr).append(dayStr);
		return builder.toString();
	}

	/**
	 * Falls back to today when no station was chosen, when the station has no spcode, or when its
	 * provider lacks a preSellTime. Otherwise computePresaleDate converts preSellTime.
	 */
	public static String getStartPresaleDate(Context context) {
		String presaleDateText = null;
		Station selectedStation = TicketStore.getRecentStation(context);
		if (selectedStation == null || selectedStation.spcode == null) {
			presaleDateText = DateUtil.getToday();
		} else {
			SPInfo spInfo = TicketStore.findSpInfo(context, selectedStation.spcode);
			if (spInfo != null && !TextUtils.isEmpty(spInfo.preSellTime)) {
				Log.e("", "@@...kyt...getStartPresaleDate...spInfo.preSellTime = " + spInfo.preSellTime);
				presaleDateText = computePresaleDate(spInfo.preSellTime);
			} else {
				Log.e("", "@@...kyt...getStartPresaleDate...spInfo.preSellTime is null ");
				presaleDateText = DateUtil.getToday();
			}
			Log.e("", "@@...kyt...getStartPresaleDate...date = " + presaleDateText);
		}

		return presaleDateText;
	}

	/**
	 * Uses the locale's long date style, then appends ", 今天" for today or otherwise the weekday
	 * name from the week_day array.
	 */
	public static String formatMonthDayWithWeekday(Context context, String ymd) {
		if (TextUtils.isEmpty(ymd)) {
			return "";
		}
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
		Date date = null;
		try {
			date = simpleDateFormat.parse(ymd);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		StringBuilder sb = new StringBuilder();
		if (isToday(ymd)) {
			sb.append(DateFormat.getDateInstance(DateFormat.LONG).format(date)).append(", 今天");
		} else {
			sb.append(DateFormat.getDateInstance(DateFormat.LONG).format(date)).append(", ")
					.append(getWeekdayName(context, date));
		}
		return sb.toString();
	}

	private static String getWeekdayName(Context context, Date date) {
		String[] weekdays = context.getResources().getStringArray(R.array.week_day);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int weekday = cal.get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Index 0 of week_day is therefore
		// Sunday, and the array needs seven entries.
		weekday = weekday - 1 < 0 ? 0 : weekday - 1;
		return weekdays[weekday];
	}

	/**
	 * 
	 * @param ymd
	 *            yyyyMMdd 日期
	 * @param days
	 *            增加的天数
	 * @return yyyyMMdd
	 */
	public static String addDays(String ymd, int days) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
		Date date = null;
		try {
			date = simpleDateFormat.parse(ymd);
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Adding to DAY_OF_YEAR carries into month and year, so crossing the year end and negative
		// counts both work.
		cal.add(Calendar.DAY_OF_YEAR, days);
		return simpleDateFormat.format(cal.getTime());
	}

	public static boolean isToday(String ymd) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
		Date d = null;
		try {
			d = simpleDateFormat.parse(ymd);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The parsed date sits at midnight. The window starts at 23:00 of the previous day,
		// because HOUR_OF_DAY -1 rolls back on the lenient Calendar. It ends at today's 00:00:00
		// with the current millisecond kept, so today's midnight falls just inside and other dates
		// fall outside.
		Calendar selectCal = Calendar.getInstance();
		selectCal.setTime(d);

		Calendar todayLtCal = Calendar.getInstance();
		todayLtCal.set(Calendar.HOUR_OF_DAY, 0);
		todayLtCal.set(Calendar.MINUTE, 0);
		todayLtCal.set(Calendar.SECOND, 0);

		Calendar todayGtCal = Calendar.getInstance();
		todayGtCal.set(Calendar.HOUR_OF_DAY, -1);
		todayGtCal.set(Calendar.MINUTE, 0);
		todayGtCal.set(Calendar.SECOND, 0);
		return selectCal.before(todayLtCal) && selectCal.after(todayGtCal);
	}

	public static boolean isFutureDateTime(String ymd, String hm) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd HH:mm");
		Date selectedDate = new Date();
		try {
			selectedDate = simpleDateFormat.parse(ymd + " " + hm);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Calendar selectCal = Calendar.getInstance();
		selectCal.setTime(selectedDate);
		return selectCal.after(Calendar.getInstance());
	}

	public static long getDaysUntil(String ymd) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
		Date d = null;
		try {
			d = simpleDateFormat.parse(ymd);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar selectCal = Calendar.getInstance();
		selectCal.setTime(d);
		// Integer division truncates toward zero, and future dates get one added. At 15:00,
		// tomorrow's midnight is 9 hours ahead and gives 0+1=1, today's midnight is 15 hours back
		// and gives 0, and three days ago gives -2.
		long diff = selectCal.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
		if (diff < 0) {
			return diff / (1000 * 60 * 60 * 24);
		} else {
			return diff / (1000 * 60 * 60 * 24) + 1;
		}
	}

	/**
	 * Return default datePattern (yyyy-MM-dd)
	 * 
	 * @return the date pattern
	 */
	private static synchronized String initDatePattern() {
		String pattern = "yyyy-MM-dd";
		DateUtil.datePattern = pattern;
		return pattern;
	}

	/**
	 * 获取预售开始时间
	 * 
	 * @return
	 */
	public static String getPresaleStartTime(Context context) {
		// Uses the same station lookup and fallbacks as getStartPresaleDate, but falls back to the
		// current hour as HH:00 and converts preSellTime with computePresaleTime.
		String startTime = null;
		Station selectedStation = TicketStore.getRecentStation(context);
		if (selectedStation == null || selectedStation.spcode == null) {
			startTime = getCurrentHourText();
		} else {
			SPInfo spInfo = TicketStore.findSpInfo(context, selectedStation.spcode);
			if (spInfo != null && !TextUtils.isEmpty(spInfo.preSellTime)) {
				startTime = computePresaleTime(spInfo.preSellTime);
			} else {
				startTime = getCurrentHourText();
			}
		}

		return startTime;
	}

	/**
	 * 
	 * @param ymd
	 *            yyyyMMdd 日期
	 * @return 月-日, 加上星期名称（当天为“今天”）
	 */
	public static String formatMonthDayWeekday(Context context, String ymd) {
		if (TextUtils.isEmpty(ymd)) {
			return "";
		}
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
		Date date = null;
		try {
			date = simpleDateFormat.parse(ymd);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Date.getMonth is zero-based, hence the +1. Neither part is zero-padded, so month index 2
		// and day 7 show as "3-7".
		int month = date.getMonth() + 1;
		int dayOfMonth = date.getDate();
		StringBuilder sb = new StringBuilder();
		if (isToday(ymd)) {
			sb.append(month).append("-").append(dayOfMonth).append(", 今天");
		} else {
			String weekday = getWeekdayName(context, date);
			sb.append(month).append("-").append(dayOfMonth).append(", ").append(weekday);
		}

		return sb.toString();
	}

	/**
	 * 
	 * @param ymd
	 *            yyyyMMdd
	 * @param numDays
	 *            参考日期的天数
	 * @return true(ymd > 当前日期 + numDays - 1)，false (ymd <= 当前日期 + numDays - 1)
	 */
	public static boolean isAfterDaysFrom(String ymd, int numDays) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
		Date d = null;
		try {
			d = simpleDateFormat.parse(ymd);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar selectCal = Calendar.getInstance();
		selectCal.setTime(d);
		Calendar futureCal = Calendar.getInstance();
		// The cutoff is the start of the day numDays-1 from today. With numDays 3 on the 10th the
		// cutoff is the 12th, and only the 13th or later returns true.
		futureCal.add(Calendar.DAY_OF_YEAR, numDays - 1);
		futureCal.set(Calendar.HOUR_OF_DAY, 0);
		futureCal.set(Calendar.MINUTE, 0);
		futureCal.set(Calendar.SECOND, 0);
		return selectCal.after(futureCal);
	}

	private static String getCurrentHourText() {
		// Minutes are a literal 00, so 14:37 yields "14:00".
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:00");
		return simpleDateFormat.format(new Date());
	}

	/**
	 * 
	 * @param ymd
	 *            yyyyMMdd
	 * @return yyyy-MM-dd
	 */
	public static String toDashedDate(String ymd) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
		SimpleDateFormat dashedFormat = new SimpleDateFormat("yyyy-MM-dd");
		try {
			return dashedFormat.format(simpleDateFormat.parse(ymd));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return ymd;
	}

	/**
	 * 
	 * @param ymd
	 *            yyyyMMdd
	 * @param numDays
	 *            参考日期的天数
	 * @return true(ymd < 当前日期 + numDays - 1)，false (ymd >= 当前日期 + numDays - 1)
	 */
	public static boolean isBeforeDaysFrom(String ymd, int numDays) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
		Date d = null;
		try {
			d = simpleDateFormat.parse(ymd);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar selectCal = Calendar.getInstance();
		selectCal.setTime(d);
		Calendar futureCal = Calendar.getInstance();
		futureCal.add(Calendar.DAY_OF_YEAR, numDays - 1);
		futureCal.set(Calendar.HOUR_OF_DAY, 0);
		futureCal.set(Calendar.MINUTE, 0);
		futureCal.set(Calendar.SECOND, 0);
		// Uses the same cutoff as isAfterDaysFrom: with numDays 3 on the 10th, the 11th and
		// earlier return true and the 13th or later return false.
		return selectCal.before(futureCal);
	}

	/**
	 * 
	 * @param ymdhm
	 *            yyyyMMdd HH:mm
	 * @return ymdhm加5分钟后是否晚于当前时间
	 */
	public static boolean isAtLeastFiveMinutesAhead(String ymdhm) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd HH:mm");
		Date selectedDate = new Date();
		try {
			selectedDate = simpleDateFormat.parse(ymdhm);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Calendar selectCal = Calendar.getInstance();
		selectCal.setTime(selectedDate);
		// The five added minutes let a time up to five minutes in the past still count: at 10:00,
		// 09:57 becomes 10:02 and returns true. Unparseable input keeps the current moment and so
		// also returns true.
		selectCal.add(Calendar.MINUTE, 5);
		return selectCal.after(Calendar.getInstance());
	}

	private static String computePresaleDate(String timeAdvance) {
		Calendar cal = Calendar.getInstance();
		if (timeAdvance != null) {
			int t = 0;
			// "Nt" means N days ahead, so "3t" gives today plus 3. A non-numeric remainder leaves
			// 0 and gives today.
			if (timeAdvance.contains("t")) {
				// t天
				timeAdvance = timeAdvance.replace("t", "");
				try {
					t = Integer.parseInt(timeAdvance);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				cal.add(Calendar.DATE, t);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
			} else {
				// 小时
				try {
					// Otherwise the value counts hours, plus one. With "2" at 15:00 the target is
					// 18:00 today. At 20:00 the sum reaches 23, so the date becomes tomorrow.
					// Unparseable text keeps 0 with no extra hour.
					t = Integer.parseInt(timeAdvance);
					t += 1;
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				int hour = cal.get(Calendar.HOUR_OF_DAY);
				if (hour + t >= 23) {
					cal.add(Calendar.DATE, 1);
					cal.set(Calendar.HOUR_OF_DAY, 10);
				} else {
					cal.add(Calendar.HOUR_OF_DAY, t);
				}
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
			}
		}
		return new SimpleDateFormat("yyyyMMdd").format(cal.getTime());
	}

	private static String computePresaleTime(String timeAdvance) {
		Calendar cal = Calendar.getInstance();
		String timeText = "10:00";
		// Day-based values always give "10:00". Hour-based values follow computePresaleDate's rule
		// and return the target hour on the hour, so "2" at 15:40 gives "18:00", and once the sum
		// reaches 23 the result falls back to "10:00".
		if (timeAdvance != null) {
			int t = 0;
			if (timeAdvance.contains("t")) {
				// t天
				timeText = "10:00";
				timeAdvance.replace("t", "");
			} else {
				// 小时
				try {
					t = Integer.parseInt(timeAdvance);
					t += 1;
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				int hour = cal.get(Calendar.HOUR_OF_DAY);
				if (hour + t >= 23) {
					timeText = "10:00";
				} else {
					cal.add(Calendar.HOUR_OF_DAY, t);
					cal.set(Calendar.MINUTE, 0);
					cal.set(Calendar.SECOND, 0);
					timeText = new SimpleDateFormat("HH:mm").format(cal.getTime());
				}
			}
		}
		return timeText;
	}

}
