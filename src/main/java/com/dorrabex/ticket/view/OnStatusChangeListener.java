/*
 * Callback for a two-way switch; status is true when the left side is selected.
 */
package com.dorrabex.ticket.view;

public interface OnStatusChangeListener {
	public void onStatusChanged(boolean status);
}
