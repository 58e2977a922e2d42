/*
 * A Gallery that declines every fling by returning false, so a fast swipe does not scroll through
 * several items.
 */
package com.dorrabex.ticket.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class MyGallery extends Gallery {
	float density = getResources().getDisplayMetrics().density;
	/**
	 * 20 dp converted to pixels and rounded; at density 2.0 this is 20 * 2 + 0.5 = 40.5, truncated
	 * to 40.
	 */
	int spacingPx = (int) (20.0F * density + 0.5F);
	int flingDuration = 500;

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
		return false;
	}
}
