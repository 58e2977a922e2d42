/*
 * Checks and normalises mobile numbers with an optional 86 prefix, and reads the screen size and
 * subscriber ID from the system.
 */
package com.dorrabex.ticket.util;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.regex.Pattern;

/**
 * 手机号校验及设备信息
 */
public final class DeviceInfo {
	/**
	 * Accepts an optional 86 with at most one leading +, then 1 and ten digits. matches() needs
	 * the whole string to fit, so trailing text fails.
	 */
	private static final Pattern PHONE = Pattern.compile("^((\\+{0,1}86){0,1})1[0-9]{10}");

	public static boolean isValidPhone(String phone) {
		// null is rejected. Spaces are removed first, so digits grouped with spaces still pass.
		return phone != null && PHONE.matcher(phone.replace(" ", "")).matches();
	}

	/**
	 * 去掉空格及+86前缀，只留11位号码
	 */
	public static String formatPhone(String phone) {
		String number = phone.replace(" ", "");
		// Keeps the last 11 characters, which strips any prefix. Input shorter than 11 characters
		// after space removal makes substring throw.
		return number.substring(number.length() - 11);
	}

	public static int[] getScreenSize(Activity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// Values are in pixels, width first, then height.
		return new int[] { metrics.widthPixels, metrics.heightPixels };
	}

	public static String getImsi(Context context) {
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
	}
}
