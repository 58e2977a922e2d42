/*
 * Handles a tap on a customer row in CustomerListAct. In pick mode it returns the tapped customer
 * as the result and closes the list; otherwise it opens CustomerEditAct with that customer to
 * edit.
 */
package com.dorrabex.ticket.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dorrabex.ticket.adapter.CustomerAdapter;
import com.dorrabex.ticket.common.IntentKeys;
import com.dorrabex.ticket.model.Customer;

final class CustomerItemClickListener implements AdapterView.OnItemClickListener {
	final CustomerListAct listAct;

	CustomerItemClickListener(CustomerListAct activity) {
		listAct = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> adapterView, View itemView,
			int position, long id) {
		// The adapter is cast to CustomerAdapter, so the position maps directly to its stored
		// customer.
		Customer customer = ((CustomerAdapter) adapterView.getAdapter())
				.getCustomer(position);
		if (listAct.pickMode) {
			Intent intent = new Intent();
			intent.putExtra(IntentKeys.customerKey, customer);
			listAct.setResult(Activity.RESULT_OK, intent);
			listAct.finish();
		} else {
			Intent intent = new Intent(listAct.activity, CustomerEditAct.class);
			intent.putExtra(IntentKeys.customerKey, customer);
			listAct.startActivity(intent);
		}
	}
}
