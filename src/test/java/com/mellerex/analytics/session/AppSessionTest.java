/*
 * Checks that AppSession's static page-time map and event list keep what a screen records until
 * clear() empties both. A page's time runs from onPageStart to onPageEnd and is stored under the
 * page id passed to onPageEnd.
 */
package com.mellerex.analytics.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AppSessionTest {

	@Test
	public void keepsAScreensPageTimeAndEventUntilLogout() throws Exception {
		// The state is static, so it is cleared first to ignore anything earlier runs recorded.
		AppSession.clear();
		// SchemeDetailAct: onResume, a click on 订票, onPause
		AppSession.onPageStart();
		AppSession.onEvent("0730020014", "点击“订票”按钮", "北京|天津|2014-01-01|08:00|K1");
		Thread.sleep(50);
		AppSession.onPageEnd("0730020066");

		// The 50 ms sleep between start and end sets a lower bound on the recorded time.
		assertTrue(AppSession.pageTimes.get("0730020066") >= 50);
		// Each event is stored as its id, label and value joined with '|'.
		assertEquals("[0730020014|点击“订票”按钮|北京|天津|2014-01-01|08:00|K1]", AppSession.events.toString());
		AppSession.clear();
		assertTrue(AppSession.pageTimes.isEmpty() && AppSession.events.isEmpty());
	}
}
