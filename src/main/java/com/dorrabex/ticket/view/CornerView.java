/*
 * A TextView that draws a fixed corner image on top of its normal content, pinned to the
 * bottom-right edge.
 */
package com.dorrabex.ticket.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dorrabex.ticket.R;

/**
 * 右下角图标
 */
public class CornerView extends TextView {

	private int cornerResId = R.drawable.arrow_right_bottom_gray;

	public CornerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The bitmap is decoded on each draw. Its top-left goes at width minus bitmap width and
		// height minus bitmap height, so its bottom-right corner meets the view's.
		Bitmap cornerImage = BitmapFactory.decodeResource(getResources(),
				cornerResId);
		canvas.drawBitmap(cornerImage, getWidth() - cornerImage.getWidth(),
				getHeight() - cornerImage.getHeight(), new Paint());
	}
}
