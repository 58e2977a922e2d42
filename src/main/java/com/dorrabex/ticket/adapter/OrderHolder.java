/*
 * Holds an order row's six text views so each is found once per inflated row.
 */
package com.dorrabex.ticket.adapter;

import android.widget.TextView;

/**
 * 订单Holder
 */
final class OrderHolder {
	TextView startCityView, startStationView, endCityView, endStationView,
			priceView, timeView;
	final OrderAdapter adapter;

	OrderHolder(OrderAdapter adapter) {

		this.adapter = adapter;
	}
}
