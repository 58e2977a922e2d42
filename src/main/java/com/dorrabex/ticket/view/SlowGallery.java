/*
 * A Gallery whose fling moves exactly one item, replaying it as a single left or right D-pad key
 * press.
 */
package com.dorrabex.ticket.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class SlowGallery extends Gallery {
	
	public SlowGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlowGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// 每次滑动只移动一项
		boolean goLeft = e2.getX() > e1.getX() ? true : false;
		// A finger moving right (end x past start x) steps back with DPAD_LEFT; returning true
		// consumes the fling so the default multi-item scroll never runs.
		int keyCode = goLeft ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		this.onKeyDown(keyCode, null);
		
		return true;
	}
}
