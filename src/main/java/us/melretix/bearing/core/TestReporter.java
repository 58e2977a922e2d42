/*
 * Runnable that wraps a single Event in a fresh EventStore and posts it to the test endpoint; the
 * response status is ignored.
 */
package us.melretix.bearing.core;

import org.json.JSONObject;

import us.melretix.bearing.report.Event;
import us.melretix.bearing.report.EventStore;

public final class TestReporter implements Runnable {
	private String payload;

	public TestReporter(final Event eventHolder) {
		// The payload is built when the object is created, so later changes to the Event are not
		// sent.
		EventStore store = new EventStore(new JSONObject());
		this.payload = store.add(eventHolder).getJson().toString();
	}

	public final void run() {
        HttpUtil.postJson("https://api.analytics.example/api/v2/test", this.payload);
	}
}
