/*
 * Caches views for both row kinds: group rows fill the station and arrow views, child rows fill
 * time, destination, price, icon and content views.
 */
package com.dorrabex.ticket.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class SchemeHolder {
	LinearLayout layout;
	LinearLayout contentLayout;
	TextView stationView;

	TextView timeView;
	TextView destView;
	TextView priceView;
	ImageView arrowView;
	ImageView iconView;

	final SchemeAdapter adapter;

	SchemeHolder(SchemeAdapter adapter) {
		this.adapter = adapter;
	}
}
