package com.dorrabex.ticket.view.calendar;

import android.graphics.Color;
import android.graphics.Rect;

/**
 * Trailing days after the shown month's last day, in the final rows.
 */
final class NextMonthCell extends DayCell
{
  final CalendarView owner;

  public NextMonthCell(CalendarView paramCalendarView, int paramInt1, int paramInt2, int paramInt3, Rect paramRect, float paramFloat)
  {
    super(paramInt1, paramInt2, paramInt3, paramRect, paramFloat, (byte) 0);
    this.owner = paramCalendarView;
    this.textPaint.setColor(Color.GRAY);
  }
}
