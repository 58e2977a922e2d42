/*
 * Device record serialised as one pipe-separated line for reporting.
 */
package us.melretix.bearing.report;

import us.melretix.bearing.core.DeviceConfig;

/**
 * 设备信息
 *
 */
public final class DeviceData extends Event {

	public String versionName;
	public String versionCode;
	public String osVersion;
	public String model;
	public String width;
	public String height;
	public String networkOperator;
	public String networkType;
	public String imei;
	public String meid;
	public String channel;
	public String pushStatus;

	/**
	 * 序列化 
	 */
	@Override
	public final String serialize() {
		// Fourteen parts: time from Event, the twelve fields, then DeviceConfig.address. A null
		// field prints as "null" through %s, but a null address becomes empty, so the line then
		// ends with |.
		return String.format("%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s", time, versionName, versionCode,
				osVersion, model, width, height, networkOperator, networkType, imei, meid, channel,
				pushStatus, DeviceConfig.address == null ? "" : DeviceConfig.address);
	}
}
