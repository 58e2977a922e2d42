/*
 * Public static, non-final settings read across the app: the server success code, the page size
 * for order lists, a preference key and the ad credentials.
 */
package com.dorrabex.ticket.common;

/**
 * 全局常量
 */
public final class AppConstants {
	/** 服务器返回成功的错误码 */
	public static String defaultCode = "00";
	/** 我的车票每页条数 */
	public static int orderPageSize = 20;
	/** 渠道名称的首选项键 */
	public static String channelNameKey = "key_channel_name";
	/** 广告应用标识与密钥 */
	public static String appKey = "dorrabex_ticket";
	public static String appSecret = "ticket_ad_secret";
}
