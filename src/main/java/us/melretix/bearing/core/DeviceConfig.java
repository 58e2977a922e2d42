/*
 * Process-wide, mutable configuration held in static fields that any code can write;
 * DeviceData.serialize reads address.
 */
package us.melretix.bearing.core;

/**
 * 运行时的设备与应用配置
 */
public final class DeviceConfig {
	public static String applicationId;
	public static String clientKey;
	public static String channel;
	public static String udid;
	public static String baiduAk;
	public static String address;
	public static String extra;
}
