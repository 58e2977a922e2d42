/*
 * Static, per-process log of page times and events. onPageStart or onResume stamps a start time,
 * onPageEnd or onPause adds the elapsed time to that page's total, onEvent appends a pipe-joined
 * record, and clear empties both collections.
 */
package com.mellerex.analytics.session;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 本次会话的页面停留时间(毫秒,按页面编号累计)和事件,只记在本进程
 */
public final class AppSession {
	public static final HashMap<String, Long> pageTimes = new HashMap<String, Long>();
	public static final ArrayList<String> events = new ArrayList<String>();
	/**
	 * One stamp shared by all pages, so a page end measures from the latest start of any page.
	 */
	private static long pageStart;

	public static void onPageStart() {
		pageStart = System.currentTimeMillis();
	}

	public static void onPageEnd(String pageId) {
		Long time = pageTimes.get(pageId);
		// For example, a total of 1500 ms plus an end 300 ms after the start gives 1800. Before
		// any start, pageStart is 0, so the whole current epoch time is added.
		pageTimes.put(pageId, (time == null ? 0 : time) + System.currentTimeMillis() - pageStart);
	}

	public static void onEvent(String eventId, String label, String extra) {
		// A null extra becomes an empty part, while a null id or label becomes the text "null".
		events.add(eventId + "|" + label + "|" + (extra == null ? "" : extra));
	}

	public static void onResume() {
		onPageStart();
	}

	public static void onPause(String pageId) {
		onPageEnd(pageId);
	}

	public static void clear() {
		pageTimes.clear();
		events.clear();
	}
}
