/*
 * Turns a list of Customer objects into rows that show name, phone and ID card. The adapter holds
 * the caller's list, not a copy. Each new row's text views are stored in a CustomerHolder set as
 * the row's tag, so recycled rows skip the view lookups.
 */
package com.dorrabex.ticket.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrabex.ticket.R;
import com.dorrabex.ticket.model.Customer;

import java.util.List;

/**
 * 乘客适配
 */
public final class CustomerAdapter extends BaseAdapter {
	private Activity activity;
	private List<Customer> customers;

	/**
	 * The list is stored by reference; callers who change it must call notifyDataSetChanged for
	 * the list to redraw.
	 */
	public CustomerAdapter(Activity activity, List<Customer> customers) {

		this.activity = activity;
		this.customers = customers;

	}

	public final Customer getCustomer(int position) {
		return customers.get(position);
	}

	@Override
	public final int getCount() {
		return customers.size();
	}

	@Override
	public final Object getItem(int position) {
		return getCustomer(position);
	}

	@Override
	public final long getItemId(int position) {
		// The id is just the row index, so it changes when items shift.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		CustomerHolder holder;

		// A null convertView means no row is free to reuse, so one is inflated and its views are
		// cached; otherwise the cached holder is read back from the tag.
		if (convertView == null) {
			holder = new CustomerHolder(this);

			final LayoutInflater inflater = activity.getLayoutInflater();
			convertView = inflater.inflate(R.layout.customer_item, null);

			holder.nameView = (TextView) convertView
					.findViewById(R.id.tv_custName);
			holder.telView = (TextView) convertView
					.findViewById(R.id.tv_custTel);

			holder.idView = (TextView) convertView.findViewById(R.id.tv_custID);
			convertView.setTag(holder);

		} else {
			holder = (CustomerHolder) convertView.getTag();
		}

		final Customer customer = customers.get(position);

		holder.nameView.setText(customer.name);
		holder.telView.setText(customer.phone);
		holder.idView.setText(customer.idCard);
		return convertView;

	}
}
