/*
 * Base for reported events; subclasses set time and define their serialized form.
 */
package us.melretix.bearing.report;

public abstract class Event {

	public String time;
	
	/**
	 * 序列化
	 * @return
	 */
	public abstract String serialize();
}
