/*
 * An ExpandableListView that measures itself tall enough to lay out every row at once, rather than
 * scrolling within a bounded height.
 */
package com.dorrabex.ticket.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class MyExpandableListView extends ExpandableListView {
	public MyExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 取最大高度，使列表完整展开
		int expandSpec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, and AT_MOST lets the
		// list take its full content height up to that.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
