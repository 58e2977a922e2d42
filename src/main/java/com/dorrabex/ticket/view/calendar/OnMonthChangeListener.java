/*
 * Callback CalendarView fires after each month step, once its cells are rebuilt.
 */
package com.dorrabex.ticket.view.calendar;

public interface OnMonthChangeListener {

	public void onMonthChanged();

}
