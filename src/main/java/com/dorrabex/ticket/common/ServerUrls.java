/*
 * Builds every server URL from one base, taken from the ticket.server system property when the
 * class loads, with a local default when the property is unset.
 */
package com.dorrabex.ticket.common;

/**
 * 服务器地址。服务器由系统属性 ticket.server 指定，默认为本机的服务。
 */
public final class ServerUrls {
	public static String yxtUrl = System.getProperty("ticket.server", "http://127.0.0.1:18080");
	/**
	 * Concatenated once at class load, so reassigning yxtUrl later leaves these URLs on the old
	 * base.
	 */
	public static String appDownloadUrl = yxtUrl + "/download/ticket.apk";
	public static String bankListUrl = yxtUrl + "/bank/";
	public static String wapOrderUrl = yxtUrl + "/wap/order.htm";
}
