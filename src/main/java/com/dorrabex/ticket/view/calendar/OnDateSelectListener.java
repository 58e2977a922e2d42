package com.dorrabex.ticket.view.calendar;

/**
 * Fired by CalendarLayout on every touch release, after selecting the cell.
 */
public interface OnDateSelectListener {

	public void onDateSelect();

}
