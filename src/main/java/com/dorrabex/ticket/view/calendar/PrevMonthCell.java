package com.dorrabex.ticket.view.calendar;

import android.graphics.Color;
import android.graphics.Rect;

/**
 * Leading days in row 0 that belong to the month before the shown one.
 */
final class PrevMonthCell extends DayCell
{
  final CalendarView owner;

  public PrevMonthCell(CalendarView paramCalendarView, int paramInt1, int paramInt2, int paramInt3, Rect paramRect, float paramFloat)
  {
    super(paramInt1, paramInt2, paramInt3, paramRect, paramFloat, (byte) 0);
    this.owner = paramCalendarView;
    this.textPaint.setColor(Color.GRAY);
  }
}
