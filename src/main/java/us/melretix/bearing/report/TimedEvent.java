/*
 * Holds a named event with an optional duration and serializes it as time|name|duration. startTime
 * is used only to compute the duration and is not serialized.
 */
package us.melretix.bearing.report;

import us.melretix.bearing.core.DeviceInfo;

/**
 * 事件统计
 *
 */
public final class TimedEvent extends Event {

	public String name;
	public String duration;
	public long startTime;

	public TimedEvent() {
		this.time = DeviceInfo.timestamp();
	}
	/**
	 * 序列化 
	 */
	@Override
	public final String serialize() {
		// A null duration is written as an empty field.
		return String.format("%s|%s|%s", time, name, duration == null ? "": duration);
	}
}
