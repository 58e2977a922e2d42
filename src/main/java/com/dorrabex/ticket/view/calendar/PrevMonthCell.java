/*
 * Grid cell for a day before the shown month; it keeps a reference to its CalendarView and starts
 * with gray text.
 */
package com.dorrabex.ticket.view.calendar;

import android.graphics.Color;
import android.graphics.Rect;

final class PrevMonthCell extends DayCell
{
  final CalendarView owner;

  public PrevMonthCell(CalendarView owner, int year, int month, int day, Rect bounds, float textSize)
  {
    super(year, month, day, bounds, textSize, (byte) 0);
    this.owner = owner;
    this.textPaint.setColor(Color.GRAY);
  }
}
