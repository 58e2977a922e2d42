package com.dorrabex.ticket.view.calendar;

/**
 * Fired by CalendarLayout on a touch release that starts no slide, after selecting the cell.
 */
public interface OnDateSelectListener {

	public void onDateSelect();

}
