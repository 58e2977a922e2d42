/*
 * A GridView whose height is measured to fit every row at once, with the three standard
 * constructors for creation from code or XML.
 */
package com.dorrabex.ticket.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView {
	public MyGridView(Context context) {
		super(context);
	}
	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 取最大高度，使网格完整展开
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// Width passes through unchanged; only height becomes AT_MOST of Integer.MAX_VALUE >> 2,
		// the largest size a MeasureSpec holds, so the grid reports its full content height.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
