/*
 * Holds one page visit, its name and its duration in seconds; it serializes as time|page|duration,
 * with the time set at construction.
 */
package us.melretix.bearing.report;

import us.melretix.bearing.core.DeviceInfo;

/**
 * 页面统计
 *
 */
public final class PageEvent extends Event {

	public String pageName;
	public String duration;
	
	public PageEvent() {
		this.time = DeviceInfo.timestamp();
	}
	
	/**
	 * 序列化 
	 */
	@Override
	public final String serialize() {
		// A duration that was never set is written as "null".
		return String.format("%s|%s|%s", time, pageName, duration);
	}
}
