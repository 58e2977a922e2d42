/*
 * A TextView that draws a 4-pixel line in #3794e2 along its bottom edge, after its normal content.
 */
package com.dorrabex.ticket.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class UnderlineView extends TextView {

	private Paint paint;

	public UnderlineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.paint = new Paint();
		paint.setColor(Color.parseColor("#3794e2"));
		paint.setStrokeWidth(4);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The line lies at y = getHeight(), the bottom boundary, so of the 4-pixel stroke centred
		// there only the upper half falls inside the view.
		canvas.drawLine(0, getHeight(), getWidth(), getHeight(), paint);
	}
}
