/*
 * Holds one day's date and on-screen bounds and paints it in its grid slot. The owning view passes
 * selection, in-range and highlight state to draw on each frame. draw records the last two of
 * these, and setMarked adds a dot.
 */
package com.dorrabex.ticket.view.calendar;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.dorrabex.ticket.util.DateUtil;

public class DayCell {
	protected boolean marked;

	protected int day = 1;

	protected Rect bounds = null;

	protected int year;
	protected int month;

	protected Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);

	protected Paint dotPaint;

	/**
	 * Half the width of the day number and half the ascent-plus-descent height, measured once in
	 * the constructor to centre the text.
	 */
	int textHalfWidth;

	int textHalfHeight;
	private Paint highlightPaint;
	private boolean highlighted;

	private boolean inRange;

	private DayCell(int year, int month, int day, Rect bounds, float textSize) {
		this.year = year;
		this.month = month;
		this.day = day;
		this.bounds = bounds;
		textPaint.setTextSize(textSize);
		textPaint.setColor(Color.BLACK);
		textHalfWidth = ((int) textPaint.measureText(String.valueOf(this.day)) / 2);
		textHalfHeight = ((int) ((-this.textPaint.ascent()) + this.textPaint.descent())) / 2;
		dotPaint = new Paint();
		dotPaint.setColor(0xffff5a00);
		dotPaint.setAntiAlias(true);
		highlightPaint = new Paint();
		highlightPaint.setColor(Color.parseColor("#c0ff7f32"));
	}

	// the extra byte argument is ignored
	public DayCell(int year, int month, int day, Rect bounds, float textSize, byte flag) {
		this(year, month, day, bounds, textSize);
	}

	public final int getYear() {
		return year;
	}

	protected final void draw(Canvas canvas, boolean selected, boolean inRange, boolean highlighted) {
		// The dot is drawn first, so a highlight rectangle paints over it.
		if (marked) {
			canvas.drawCircle(bounds.left + 12, bounds.top + 12, 7.0f, dotPaint);
		}

		this.inRange = inRange;
		this.highlighted = highlighted;

		// Text colour precedence: highlighted gives white, then selected gives white, then black
		// in range and light gray outside it.
		if (selected) {
			textPaint.setColor(Color.WHITE);
		} else {
			if (inRange) {
				textPaint.setColor(Color.BLACK);
			} else {
				textPaint.setColor(Color.parseColor("#aaaaaa"));
			}

		}
		if (highlighted) {
			canvas.drawRect(bounds.left, bounds.top, bounds.right, bounds.bottom, highlightPaint);
			textPaint.setColor(Color.WHITE);
		}

		if (day == 1) {
			// The first of a month shows the month number with a suffix in place of the day,
			// shifted a further textHalfWidth left; month 13, given to December's trailing cells,
			// shows as 1.
			int shownMonth = month == 13 ? 1 : month;
			canvas.drawText(shownMonth + "月", bounds.centerX() - 2 * textHalfWidth, bounds.centerY() + textHalfHeight, textPaint);
		} else {
			canvas.drawText(day + "", bounds.centerX() - textHalfWidth, bounds.centerY() + textHalfHeight, textPaint);
		}
	}
	public final void setMarked(boolean marked) {
		this.marked = marked;
	}
	public final int getMonth() {
		return month;
	}
	public final int getDay() {
		return day;
	}
	public final String getDateString() {
		return DateUtil.normalizeDate(this.year, this.month, this.day);
	}
	public final Rect getBounds() {
		return bounds;
	}
	/**
	 * Reports the value passed to the last draw call, and false before any draw.
	 */
	public final boolean isInRange() {
		return inRange;
	}

	@Override
	public String toString() {
		return this.day + "(" + bounds.toString() + ")";
	}
}
