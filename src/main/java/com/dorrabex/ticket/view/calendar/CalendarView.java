/*
 * Draws one month as a 7-column grid: a label row on top and six rows of day cells below, with
 * today, the selected cell, a date window and marked dates shown by colour. MonthDisplayHelper
 * holds the shown month. buildCells turns its row digits into DayCell objects whose bounds use the
 * cell size from onMeasure, so the cell objects come into being when onMeasure calls buildCells.
 * Month steps rebuild the cells and then notify the month listener, and selectAt maps a touch
 * point back to a cell. Drawing reads minOffset and maxOffset, counted in days from now, to grey
 * out dates outside the window.
 */
package com.dorrabex.ticket.view.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.MonthDisplayHelper;
import android.view.View;

import com.dorrabex.ticket.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarView extends View {
	// kind: 0 = current month, -1 = previous month, 1 = next month
	final class DateInfo {
		public int day;

		public int kind;

		public int month;

		public int year;

		/**
		 * Without a kind the slot counts as previous month (-1).
		 */
		DateInfo(CalendarView calendarView, int year, int month, int day) {
			this(calendarView, year, month, day, -1);
		}

		DateInfo(CalendarView calendarView, int year, int month, int day, int kind) {
			this.year = year;
			this.month = month;
			this.day = day;
			this.kind = kind;
		}
	}


	private static final String[] weekDayLabels = { "日", "一", "二", "三", "四", "五", "六" };

	private int cellWidth;

	private int cellHeight;

	private Paint backgroundPaint;

	private Paint textPaint;

	private Paint grayLinePaint;

	private Paint whiteLinePaint;

	private Paint accentPaint;

	private Paint selectionPaint;

	private static float textSize;

	private Context context;

	/**
	 * Holds the shown month with a 0-based month index; getMonth adds 1 for callers.
	 */
	MonthDisplayHelper monthHelper;

	/**
	 * Six week rows by seven columns. Row i here is drawn in grid row i + 1, because grid row 0
	 * holds the labels.
	 */
	private DayCell[][] cells = new DayCell[6][7];

	private Calendar calendar = null;

	private DayCell todayCell = null;

	/**
	 * Cell painted with the selection colour; onDraw falls back to todayCell when this is null.
	 */
	private DayCell selectedCell = null;

	/**
	 * Compared in onDraw with each cell's getDateString; the matching cell is drawn highlighted.
	 */
	private String markedDate;

	/**
	 * Day offsets from now that bound the in-range window used by onDraw.
	 */
	private int minOffset = 0;
	private int maxOffset = 0;

	private OnMonthChangeListener listener;

	public final void setMinOffset(int offset) {
		this.minOffset = offset;
	}

	public final void selectAt(int x, int y) {
		int x1 = x - getPaddingLeft();
		int y1 = y - getPaddingTop();
		// Padding is removed first, then integer division picks row and column. Row 0 is the label
		// row, so grid row i maps to cells[i - 1]; e.g. with cellHeight 100 and no padding, y =
		// 250 gives i = 2 and cells[1].
		int i = y1 / cellHeight;
		int j = x1 / cellWidth;

		if (j < 0 || j >= 7 || i <= 0 || i >= 7) {
			selectedCell = null;
			return;
		}
		selectedCell = this.cells[i - 1][j];
	}

	public final void setMonthListener(OnMonthChangeListener listener) {
		this.listener = listener;
	}

	public final void setMarkedDate(String markedDate) {
		this.markedDate = markedDate;
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		calendar = Calendar.getInstance();
		monthHelper = new MonthDisplayHelper(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.getFirstDayOfWeek());
		backgroundPaint = new Paint();
		accentPaint = new Paint();
		selectionPaint = new Paint();
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		grayLinePaint = new Paint();
		whiteLinePaint = new Paint();
		backgroundPaint.setColor(Color.WHITE);
		accentPaint.setColor(this.context.getResources().getColor(R.color.common_blue));
		selectionPaint.setColor(this.context.getResources().getColor(R.color.common_blue));
		textPaint.setColor(Color.rgb(135, 135, 135));
		textPaint.setStyle(Paint.Style.STROKE);
		grayLinePaint.setColor(Color.LTGRAY);
		whiteLinePaint.setColor(Color.WHITE);
	}

	/**
	 * Rebuilds all 42 cells for the helper's month. A slot inside the month gets index + 1 and
	 * kind 0. A stray slot in row 0 gets the raw 0-based index, which is the previous month's
	 * 1-based number. Any later stray slot gets index + 2 and kind 1, so December (index 11) gives
	 * trailing cells month 13. All three cases use the helper's year.
	 */
	private void buildCells() {
		DateInfo[][] infos = new DateInfo[6][7];
		for (int row = 0; row < infos.length; row++) {
			int[] daysOfRow = monthHelper.getDigitsForRow(row);
			for (int col = 0; col < daysOfRow.length; col++) {
				if (monthHelper.isWithinCurrentMonth(row, col)) {
					infos[row][col] = new DateInfo(this, monthHelper.getYear(), monthHelper.getMonth() + 1, daysOfRow[col], 0);
				} else if (row == 0) {
					infos[row][col] = new DateInfo(this, monthHelper.getYear(), monthHelper.getMonth(), daysOfRow[col]);
				} else {
					infos[row][col] = new DateInfo(this, monthHelper.getYear(), monthHelper.getMonth() + 2, daysOfRow[col], 1);
				}
			}
		}
		// today stays 0 unless the shown month is the current one, so no day matches and todayCell
		// stays null.
		int today = 0;
		Calendar calendar = Calendar.getInstance();
		todayCell = null;
		if (monthHelper.getYear() == calendar.get(Calendar.YEAR) && monthHelper.getMonth() == calendar.get(Calendar.MONTH)) {
			today = calendar.get(Calendar.DAY_OF_MONTH);
		} else {
			today = 0;
		}
		// Starts at the first day row, one cellHeight below the top padding, and steps one
		// cellWidth per column; each cell gets its own copy.
		Rect rect = new Rect(getPaddingLeft(), cellHeight + getPaddingTop(), cellWidth + getPaddingLeft(), 2 * cellHeight + getPaddingTop());
		for (int i = 0; i < cells.length; i++) {
			for (int j = 0; j < cells[i].length; j++) {
				// Checked before the slot is replaced, so the selection moves to the new cell at
				// the same position.
				boolean wasSelected = selectedCell != null && cells[i][j] == selectedCell;

				if (infos[i][j].kind == 0) {
					cells[i][j] = new DayCell(infos[i][j].year, infos[i][j].month, infos[i][j].day, new Rect(rect), textSize, (byte) 0);
				} else if (infos[i][j].kind == -1) {
					cells[i][j] = new PrevMonthCell(this, infos[i][j].year, infos[i][j].month, infos[i][j].day, new Rect(rect), textSize);
				} else {
					cells[i][j] = new NextMonthCell(this, infos[i][j].year, infos[i][j].month, infos[i][j].day, new Rect(rect), textSize);
				}
				rect.offset(cellWidth, 0);
				if (wasSelected) {
					selectedCell = cells[i][j];
				}

				if (infos[i][j].day == today && infos[i][j].kind == 0) {
					todayCell = cells[i][j];
				}
			}

			// Next row: move down one cellHeight and go back to the first column.
			rect.offset(0, cellHeight);
			rect.left = getPaddingLeft();
			rect.right = getPaddingLeft() + cellWidth;
		}

	}

	/**
	 * Scans cells backwards from the last row and column. A cell whose year-MM-dd string equals an
	 * entry is marked; each non-matching entry checked before that unmarks it, so an empty list
	 * changes no marks. The first match found, the latest in the grid, becomes selected; with no
	 * match the selection falls back to todayCell.
	 */
	private void markDates(List<String> markedDates) {
		int i = this.cells.length - 1;
		boolean selected = false;

		while ((i >= 0)) {
			int j = this.cells[i].length - 1;

			while (j >= 0) {
				for (String date : markedDates) {
					// Built with padTwoDigits, so month 3 and day 7 end in -03-07.
					String cellDate=cells[i][j].getYear()+"-"+padTwoDigits(cells[i][j].getMonth())+"-"+padTwoDigits(cells[i][j].getDay());
					if (cellDate.equals(date)) {
						cells[i][j].setMarked(true);
						if (!selected) {
							selectedCell = cells[i][j];
							selected = true;
							}
						break;
					} else {
						cells[i][j].setMarked(false);
					}
				}
				j--;
			}
			i--;
		}
		if (!selected) {
			selectedCell = todayCell;
		}
		invalidate();
	}

	public final int getYear() {
		return monthHelper.getYear();
	}

	public final int getMonth() {
		return monthHelper.getMonth() + 1;
	}

	public final void setMaxOffset(int maxOffset) {
		this.maxOffset = maxOffset;
	}

	public final void nextMonth() {
		monthHelper.nextMonth();
		// With an empty list this changes no marks and sets selectedCell to todayCell, which the
		// next line clears.
		markDates(new ArrayList<String>());
		selectedCell = null;
		// The selection is cleared before the rebuild, so none carries over; the listener fires
		// afterwards and sees the new month from getYear and getMonth.
		buildCells();
		invalidate();
		if (listener != null) {
			listener.onMonthChanged();
		}
	}

	/**
	 * Same steps as nextMonth, one month back.
	 */
	public final void previousMonth() {
		monthHelper.previousMonth();
		markDates(new ArrayList<String>());
		selectedCell = null;
		buildCells();
		invalidate();
		if (listener != null) {
			listener.onMonthChanged();
		}
	}

	public final DayCell getSelectedCell() {
		return selectedCell;
	}

	public final void clearSelection() {
		selectedCell = null;
	}

	/**
	 * Left-pads with zeros to at least two characters: 7 gives 07, 12 stays 12.
	 */
	private static String padTwoDigits(int value) {
		String str = value + "";
		int i = str.length();
		while (i < 2) {
			str = "0" + str;
			i++;
		}
		return str;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Rect rect = new Rect();
		// The background covers the full 7 by 7 grid, the label row included.
		canvas.drawRect(getPaddingLeft(), getPaddingTop(), 7 * cellWidth + getPaddingLeft(), 7 * cellHeight + getPaddingTop(), backgroundPaint);
		rect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + cellWidth, getPaddingTop() + cellHeight);
		int labelCount = weekDayLabels.length;
		for (int j = 0; j < labelCount; j++) {
			String label = weekDayLabels[j];

			// Each label is centred in its cell: shifted left by half its width, and its baseline
			// set half the ascent-plus-descent height below the centre.
			int halfWidth = (int) (this.textPaint.measureText(label) / 2.0F);

			int halfHeight = (int) ((-this.textPaint.ascent() + this.textPaint.descent()) / 2.0F);
			canvas.drawText(label, rect.centerX() - halfWidth, halfHeight + rect.centerY(), this.textPaint);
			rect.offset(cellWidth, 0);
		}

		if (selectedCell != null) {
			Rect bounds = selectedCell.getBounds();
			canvas.drawRect(bounds.left, bounds.top, bounds.right, bounds.bottom, selectionPaint);

		} else if (todayCell != null) {
			selectedCell = todayCell;
			Rect bounds = selectedCell.getBounds();
			canvas.drawRect(bounds.left, bounds.top, bounds.right, bounds.bottom, selectionPaint);
		}

		int row = cells.length;
		for (int k = 0; k < row; k++) {
			DayCell[] rowCells = cells[k];
			int column = rowCells.length;
			for (int i = 0; i < column; i++) {

				DayCell cell = rowCells[i];
				// DayCell does not override equals, so this is an identity check against the cell
				// in this slot.
				boolean selected = (selectedCell != null && selectedCell.equals(cell));
				boolean marked = (!TextUtils.isEmpty(markedDate) && cell.getDateString().equals(markedDate));
				boolean inRange = false;
				if (cell != null) {
					// The window covers minOffset through minOffset + maxOffset - 1 days after
					// today, inclusive. The start is 00:00:01 of the day before the first day, and
					// the cell is compared at its own midnight. E.g. minOffset 0 and maxOffset 30
					// accept today through today + 29.
					Calendar startCalendar = Calendar.getInstance();
					startCalendar.add(Calendar.DATE, minOffset - 1);
					startCalendar.set(Calendar.HOUR_OF_DAY, 0);
					startCalendar.set(Calendar.MINUTE, 0);
					startCalendar.set(Calendar.SECOND, 1);
					Calendar checkCalendar = Calendar.getInstance();
					// Calendar months are 0-based. A month 13 cell becomes index 12, which the
					// lenient Calendar rolls into January of the next year.
					checkCalendar.set(cell.getYear(), cell.getMonth() - 1, cell.getDay());
					checkCalendar.set(Calendar.HOUR_OF_DAY, 0);
					checkCalendar.set(Calendar.MINUTE, 0);
					checkCalendar.set(Calendar.SECOND, 0);
					Calendar endCalendar = Calendar.getInstance();
					endCalendar.add(Calendar.DATE, minOffset + maxOffset);
					endCalendar.set(Calendar.HOUR_OF_DAY, 0);
					endCalendar.set(Calendar.MINUTE, 0);
					// Second -1 is normalised by the lenient Calendar to 23:59:59 of the previous
					// day, so the last accepted day is minOffset + maxOffset - 1.
					endCalendar.set(Calendar.SECOND, -1);
					inRange = checkCalendar.after(startCalendar) && checkCalendar.before(endCalendar);

				}

				cell.draw(canvas, selected, inRange, marked);
			}
		}

		// Eight horizontal lines bound the label row and the six day rows; each is a gray line
		// half a pixel above a white one.
		for (int i = 0; i <= 7; i++) {
			float y = i * cellHeight + getPaddingTop();
			canvas.drawLine(getPaddingLeft(), y - 0.5f, 7 * cellWidth + getPaddingLeft(), y - 0.5f, grayLinePaint);
			canvas.drawLine(getPaddingLeft(), y + 0.5f, 7 * cellWidth + getPaddingLeft(), y + 0.5f, whiteLinePaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 100 px is used when a dimension is unconstrained.
		int width = 100;
		int height = 100;

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else if (widthMode == MeasureSpec.AT_MOST) {
			width = Math.min(width, widthSize);
		}

		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, heightSize);
		}
		// A dimension not given exactly copies the other, making the view square, and any AT_MOST
		// limit then clips it again. E.g. width EXACTLY 700 and height AT_MOST 1000 give 700 by
		// 700, and cells of 100 by 100 with no padding.
		if (widthMode != MeasureSpec.EXACTLY) {
			width = height;
		}
		if (heightMode != MeasureSpec.EXACTLY) {
			height = width;
		}
		if (widthMode == MeasureSpec.AT_MOST && width > widthSize) {
			width = widthSize;
		}
		if (heightMode == MeasureSpec.AT_MOST && height > heightSize) {
			height = heightSize;
		}
		// Seven rows share the height: one label row plus six day rows. The integer division
		// leaves any remainder unused at the right and bottom.
		cellWidth = (width - getPaddingLeft() - getPaddingRight()) / 7;
		cellHeight = (height - getPaddingTop() - getPaddingBottom()) / 7;
		setMeasuredDimension(width, height);

		// textSize is static, so the last CalendarView measured sets the day-number size used by
		// every instance's next buildCells.
		CalendarView.textSize = cellHeight * 0.35f;
		textPaint.setTextSize(cellHeight * 0.3f);
		// Rebuilding on every measure gives new cell bounds, and the selection moves to the new
		// cell in its place. The new cells start unmarked.
		buildCells();
	}
}
