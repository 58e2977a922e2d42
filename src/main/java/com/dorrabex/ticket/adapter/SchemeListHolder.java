/*
 * Holds a scheme row's six text views so each is found once per inflated row.
 */
package com.dorrabex.ticket.adapter;

import android.widget.TextView;

/**
 * 期票Holder
 */
final class SchemeListHolder {
	TextView startCityView, startStationView, endCityView, endStationView,
			priceView, timeView;
	final SchemeListAdapter adapter;

	SchemeListHolder(SchemeListAdapter adapter) {

		this.adapter = adapter;
	}
}
