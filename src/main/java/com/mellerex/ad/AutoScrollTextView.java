/*
 * A single-line marquee. setup measures the text and the scroll width, then each onDraw paints the
 * text at an x that moves left by currentSpeed pixels per frame, and keeps requesting frames while
 * scrolling is on. A click or startScroll turns scrolling on. setup must run before the first
 * draw, because onDraw uses the paint that setup fetches. SavedState carries the offset and the
 * on/off flag across state save and restore.
 */
package com.mellerex.ad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

public class AutoScrollTextView extends TextView implements View.OnClickListener {
	
	public final static String TAG = AutoScrollTextView.class.getSimpleName();

	private float textLength = 0f;// 文本长度
	private float viewWidth = 0f;
	private float step = 0f; // 文字的横坐标
	private float y = 0f; // 文字的纵坐标
	private float temp_view_plus_text_length = 0.0f;// 用于计算的临时变量
	private float temp_view_plus_two_text_length = 0.0f;// 用于计算的临时变量
	public boolean isStarting = false; // 是否开始滚动
	private Paint paint = null;// 绘图样式

	private CharSequence text = "";// 文本内容
	/**
	 * Pixels added to step on each frame; resetSpeed raises it from 0.5 to 1.
	 */
	private float currentSpeed = 0.5f;

	private int customTextColor = 0xFF000000;

	public AutoScrollTextView(Context context) {
		super(context);
		this.setOnClickListener(this);
	}

	// 设置默认滚动速度
	public final void resetSpeed() {
		currentSpeed = 1;
	}

	// 初始化
	public final void setup(float screenwidth, float textSize) {
		// With viewWidth 480 and textLength 100, step starts at 100, so the first x is 480, just
		// past the right edge. step resets once it passes 680, by which point x is below -100 and
		// the text has fully left the view. The baseline y subtracts 2 from the text size when the
		// textSize argument is 12, 3 when it is 16, and 4 otherwise.
		text = super.getText();
		paint = super.getPaint();
		text = getText().toString();
		textLength = paint.measureText(text.toString());
		viewWidth = screenwidth;
		step = textLength;
		temp_view_plus_text_length = viewWidth + textLength;
		temp_view_plus_two_text_length = viewWidth + textLength * 2;
		y = getTextSize() - 4;
		if (textSize == 12) {
			y = getTextSize() - 2;
		} else if (textSize == 16) {
			y = getTextSize() - 3;
		}
		paint.setColor(customTextColor);
	}

	public final void startScroll() {
		isStarting = true;
		invalidate();
	}

	@Override
	public void onClick(View v) {
		startScroll();
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawText(text, 0, text.length(), temp_view_plus_text_length
				- step, y, paint);
		if (!isStarting) {
			return;
		}
		// Resetting to textLength puts x back at viewWidth, so the text comes in again from the
		// right.
		step += currentSpeed;
		if (step > temp_view_plus_two_text_length)
			step = textLength;

		// Invalidating from onDraw asks for the next frame, which keeps the animation running
		// while isStarting stays true.
		invalidate();
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}
		SavedState savedState = (SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());
		step = savedState.scrollOffset;
		isStarting = savedState.selected;
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable parcelable = super.onSaveInstanceState();
		SavedState savedState = new SavedState(parcelable);
		savedState.scrollOffset = step;
		savedState.selected = isStarting;
		return savedState;
	}

	@Override
	public void setTextColor(int textColor) {
		// Kept so that a color set before setup still reaches the paint that setup fetches.
		customTextColor = textColor;
		super.setTextColor(textColor);
		if (paint != null) {
			paint.setColor(textColor);
		}
	}

	/**
	 * Saved view state: a selection flag and a scroll offset.
	 */
	public static class SavedState extends View.BaseSavedState {

        public static final Creator CREATOR = new SavedStateCreator();
		public boolean selected;
		public float scrollOffset;
        
        /**
         * The read order must match writeToParcel: a one-element boolean array first, then the
         * float.
         */
        private SavedState(Parcel in) {
            super(in);
            selected = false;
            scrollOffset = 0.0f;
            boolean[] values = new boolean[1];
            in.readBooleanArray(values);
            selected = values[0];
            scrollOffset = in.readFloat();
        }

		/**
		 * The byte argument is ignored; it only gives this constructor a distinct signature.
		 */
		SavedState(Parcel in, byte ignored) {
			this(in);
		}

		SavedState(Parcelable superState) {
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeBooleanArray(new boolean[]{selected});
            out.writeFloat(scrollOffset);
        }
        
    }

}
