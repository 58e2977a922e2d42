/*
 * Draws the section letters as an evenly split vertical strip and tells an IndexTouchListener
 * which letter the finger is on. A touch at height y maps to index y / height × letterCount. DOWN
 * and MOVE report only when that index changes to a valid one, while UP or CANCEL report ACTION_UP
 * with an empty letter. The touched letter is drawn grey until release.
 */
package com.dorrabex.ticket.view.indexListView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dorrabex.ticket.R;

import java.util.ArrayList;

public class IndexView extends View {

	private ArrayList<String> letters = null;
	private IndexTouchListener listener;
	/**
	 * The last reported index, or -1 when nothing is touched; onDraw greys the letter at this
	 * index.
	 */
	private int lastIndex = -1;
	private boolean touching = false;

	public IndexView(Context context) {
		super(context);
		// Only this constructor sets the strip background.
		setBackgroundResource(R.drawable.index_bg);
	}

	public IndexView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IndexView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public final void setListener(IndexTouchListener listener) {
		this.listener = listener;
	}

	/**
	 * The list is kept by reference, not copied.
	 */
	public final void setLetters(ArrayList<String> letters) {
		this.letters = letters;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (letters != null) {
			int action = ev.getAction();
			float y = ev.getY();
			int preIndex = lastIndex;
			int size = letters.size();
			// Height 500 with 20 letters and y 130 gives 130/500×20 = 5.2, which becomes index 5.
			// The cast truncates toward zero, so y of -10 gives index 0, and y past the bottom
			// gives an index of size or more, which the checks below reject.
			int currentIndex = (int) (y / getHeight() * size);// y 合理范围内
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				touching = true;
				if (preIndex != currentIndex && listener != null
						&& currentIndex >= 0 && currentIndex < size) {
					listener.onLetterTouch(TouchAction.ACTION_DOWN,
							letters.get(currentIndex));
					lastIndex = currentIndex;
					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				touching = false;
				listener.onLetterTouch(TouchAction.ACTION_UP, "");
				// Resetting to -1 makes the next DOWN report even the same letter again.
				lastIndex = -1;
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				if (preIndex != currentIndex && listener != null
						&& currentIndex >= 0 && currentIndex < size) {
					listener.onLetterTouch(TouchAction.ACTION_MOVE,
							letters.get(currentIndex));
					lastIndex = currentIndex;
					invalidate();
				}
				break;
			default:
				break;
			}
		}
		// Every event is consumed, even with no letters. super is not called, so onTouchEvent is
		// not reached through this path.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (letters != null && !letters.isEmpty()) {
			int size = letters.size();
			int h = getHeight();
			int w = getWidth();
			// Integer division: height 500 with 20 letters gives 25 px slices, and any leftover
			// pixels stay empty at the bottom.
			int sliceHeight = h / size;// 每一等份的高度
			for (int i = 0; i < size; i++) {
				Paint paint = new Paint();
				paint.setColor(Color.WHITE);
				paint.setTypeface(Typeface.DEFAULT_BOLD);
				paint.setAntiAlias(true);// 取消字体的锯齿
				paint.setTextSize(getResources().getDimensionPixelSize(
						R.dimen.sgc_index_textsize));
				if (i == lastIndex) {
					paint.setColor(Color.GRAY);
					paint.setFakeBoldText(true);
				}
				float xPos = w / 2 - paint.measureText(letters.get(i)) / 2;
				// The baseline sits 10 px below the slice middle; with 25 px slices, letter 2 is
				// drawn at 50 + 10 + 12 = 72.
				float yPos = i * sliceHeight + 10 + sliceHeight / 2;
				canvas.drawText(letters.get(i), xPos, yPos, paint);

				paint.reset();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
}
