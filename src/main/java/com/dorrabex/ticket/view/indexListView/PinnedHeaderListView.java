/*
 * ListView that draws a separate header view over its top edge, titled for the first visible row's
 * section. onMeasure sizes the header, and onLayout places it and calls updateHeader, which
 * IndexListView also calls on every scroll. Once a header view is set, updateHeader calls the
 * header adapter, so setHeaderAdapter must go with setHeaderView.
 */
package com.dorrabex.ticket.view.indexListView;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

// 这里是有滚动的自动效果的
public class PinnedHeaderListView extends ListView {

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	private View headerView;

	/**
	 * Read by dispatchDraw to decide whether the header is drawn.
	 */
	private boolean headerVisible;

	private PinnedHeaderAdapter headerAdapter;

	/**
	 * Header size measured in onMeasure and reused by every layout call on the header.
	 */
	private int headerWidth;

	private int headerHeight;

	public final void updateHeader(int firstVisiblePosition) {
		if (headerView == null) {
			return;
		}

		int state = headerAdapter.getSectionType(firstVisiblePosition);

		switch (state) {
		case 0: // gone
			headerVisible = false;
			break;

		case 1: // visible
			headerAdapter.configureHeader(headerView, firstVisiblePosition);
			// The header is laid out again only when it has moved, which saves a layout pass on
			// most scrolls.
			if (headerView.getTop() != 0) {
				headerView.layout(0, 0, headerWidth, headerHeight);
			}
			headerVisible = true;
			break;

		case 2: // pushed up
			// Needs at least one visible row. This local headerHeight shadows the field and holds
			// the header's current height. A 40 px header with the first row ending at 25 gives y
			// = -15, so the header slides 15 px above the top; at 40 or more y stays 0.
			View firstView = getChildAt(0);
			int bottom = firstView.getBottom();
			int itemHeight = firstView.getHeight();
			int headerHeight = headerView.getHeight();
			int y;
			if (bottom < headerHeight) {
				y = (bottom - headerHeight);
			} else {
				y = 0;
			}
			headerAdapter.configureHeader(headerView, firstVisiblePosition);
			if (headerView.getTop() != y) {
				headerView.layout(0, y, headerWidth, this.headerHeight + y);
			}
			headerVisible = true;
			break;
		}
	}

	public final void setHeaderView(View view) {
		headerView = view;
		if (headerView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	public final void setHeaderAdapter(IndexListView indexListView) {
		headerAdapter = indexListView;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerVisible) {
			// The header is drawn after the rows, so it sits on top of them, even though it was
			// never added as a child.
			drawChild(canvas, headerView, getDrawingTime());
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (headerView != null) {
			headerView.layout(0, 0, headerWidth, headerHeight);
			updateHeader(getFirstVisiblePosition());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headerView != null) {
			// The header is measured with the list's own measure specs.
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
			headerWidth = headerView.getMeasuredWidth();
			headerHeight = headerView.getMeasuredHeight();
		}
	}

	// ---------------------------用于自动滚动------------------------------
	/** 用于自动滚动 */
	int autoScrollPosition = 0;
	/**
	 * Handler() binds to the Looper of the thread that builds this view.
	 */
	Handler scrollHandler = new ScrollHandler(this);

}
