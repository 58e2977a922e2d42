/*
 * Names of Intent and Bundle extras. A sender and its receiver must use the same field, because
 * each key is only a literal string and a mismatch silently gives an absent extra.
 */
package com.dorrabex.ticket.common;

/**
 * Intent及Bundle中传递数据的键
 */
public final class IntentKeys {
	/**
	 * The fields are not final, so assigning one changes the key for every screen at once.
	 */
	public static String selectSchemeKey = "key_select_scheme";
	public static String orderKey = "key_order";
	public static String orderIdKey = "key_order_id";
	public static String isFromPaySuccessKey = "key_is_from_pay_success";
	public static String customerKey = "key_customer";
	public static String customerSelKey = "key_customer_sel";
	public static String bankIdKey = "key_bank_id";
	public static String payFailTipKey = "key_pay_fail_tip";
	public static String commonWebTitleKey = "key_common_web_title";
	public static String commonWebUrlKey = "key_common_web_url";
	public static String spCodeKey = "key_sp_code";
	public static String areaDepotKey = "key_area_depot";
	public static String destCodeKey = "key_dest_code";
	public static String leftCheckedKey = "key_left_checked";
	/**
	 * Carries the travel date as a yyyyMMdd string, which the main screen passes to the date
	 * picker and to the scheme list.
	 */
	public static String selectDateKey = "key_select_date";
	public static String selectTimeKey = "key_select_time";
	public static String isFirstCreateKey = "key_is_first_create";
}
