/*
 * Records a crash as timestamp, stack trace, exception class name and message, serialized as a
 * JSON object under "t", "callstack", "title" and "exception"; a JSONException yields an empty
 * string.
 */
package us.melretix.bearing.report;

import org.json.JSONException;
import org.json.JSONObject;

import us.melretix.bearing.core.DeviceInfo;

public final class ExceptionEvent extends Event {

	public String callstack;
	public String title;
	public String exception;

	public ExceptionEvent() {
		this.time = DeviceInfo.timestamp();
	}

	@Override
	public final String serialize() {
		String raw = "";
		try {
			raw = new JSONObject().put("t", this.time)
					.put("callstack", this.callstack).put("title", this.title)
					.put("exception", this.exception).toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return raw;
	}

}
