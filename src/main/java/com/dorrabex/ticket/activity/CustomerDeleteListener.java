/*
 * Handles the confirm button of the delete dialog that CustomerEditAct shows. It clears the saved
 * latest customer when that customer is the one being deleted. It then rewrites the stored
 * customer list without that customer as JSON through PreferenceStore. Finally it finishes the
 * edit screen, and the list screen reloads when it resumes.
 */
package com.dorrabex.ticket.activity;

import android.app.Activity;
import android.content.DialogInterface;

import com.mellerex.json.JsonUtils;
import com.dorrabex.ticket.data.store.PreferenceStore;
import com.dorrabex.ticket.data.store.TicketStore;
import com.dorrabex.ticket.model.Customer;
import com.dorrabex.ticket.model.CustomerResult;

import java.util.List;

final class CustomerDeleteListener implements DialogInterface.OnClickListener {
	final CustomerEditAct editAct;

	CustomerDeleteListener(CustomerEditAct act) {
		editAct = act;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Customer latestCustomer = TicketStore
				.getLatestCustomer(editAct.activity);
		if (latestCustomer != null
				&& latestCustomer.equals(editAct.editedCustomer)) {
			TicketStore.saveCustomer(editAct.activity, null);
		}
		Activity activity = editAct.activity;
		Customer deletedCustomer = editAct.editedCustomer;
		CustomerResult result = new CustomerResult();
		result.initToDefault();
		List<Customer> customers = TicketStore.getCustomers(activity);
		// Removes every entry equal to the deleted customer, not just the first one; with [A, B,
		// B] and B deleted, both B entries go and [A] is saved.
		for (int i = 0; i < customers.size(); i++) {
			Customer current = customers.get(i);
			if (current.equals(deletedCustomer)) {
				customers.remove(current);
				// stay on the same index after removal
				i--;
			}
		}
		result.cusList = customers;
		String json = JsonUtils.toJson(result);
		PreferenceStore.getInstance(activity).setCommonCustomers(json);
		editAct.activity.finish();
	}
}
