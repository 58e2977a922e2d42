/*
 * Holds a customer row's three text views so they are looked up once per row.
 */
package com.dorrabex.ticket.adapter;

import android.widget.TextView;

/**
 * 乘客适配器的Holder
 */
final class CustomerHolder {
	TextView nameView;
	TextView telView;
	TextView idView;
	final CustomerAdapter adapter;

	CustomerHolder(CustomerAdapter adapter) {

		this.adapter = adapter;
	}
}
