/*
 * Hosts two stacked CalendarViews and turns horizontal flings into animated month slides and
 * touches into date selection. A month step first moves the back view to the target month and
 * slides both views for 500 ms. Only when the incoming slide ends does the front view move to the
 * same month, so it shows the new month once the slide is over. The animating flag is shared by
 * the slide methods, the fling handler and the touch handler; while it is set, new flings and tap
 * selection are blocked. Selection always goes through the front view.
 */
package com.dorrabex.ticket.view.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

public class CalendarLayout extends FrameLayout implements GestureDetector.OnGestureListener {
	/**
	 * Drawn on top and the only view that receives selection; it keeps its month until a slide
	 * finishes.
	 */
	CalendarView currentView;
	/**
	 * True from the call to nextMonth or previousMonth until the incoming slide ends; while true,
	 * flings are ignored and a touch release selects nothing.
	 */
	boolean animating = false;

	private GestureDetector gestureDetector;
	/**
	 * Sits beneath currentView and is moved to the target month before each slide, so it shows the
	 * incoming month while it animates in.
	 */
	private CalendarView nextView;

	private OnDateSelectListener listener;

	public CalendarLayout(Context context) {
		this(context, null);
	}

	public CalendarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		currentView = new CalendarView(context, null);
		currentView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		nextView = new CalendarView(context, null);
		nextView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// Add order sets the drawing order: the later child, currentView, is drawn on top.
		addView(nextView);
		addView(currentView);

		// Gesture callbacks come back to this layout, and only onFling acts on them.
		gestureDetector = new GestureDetector(this);
	}

	public final CalendarView getCurrentView() {
		return currentView;
	}

	public final void setListener(OnDateSelectListener listener) {
		this.listener = listener;
	}

	public final void nextMonth() {
		animating = true;
		// Move the back view first so it already shows the next month as it slides in from the
		// right.
		nextView.nextMonth();
		// The front view leaves to the left by its own width, from 0 to -1 times its width.
		Animation animToLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0);
		animToLeft.setDuration(500);
		currentView.startAnimation(animToLeft);

		Animation animFromRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0);
		animFromRight.setDuration(500);
		nextView.startAnimation(animFromRight);
		// The front view catches up only when this slide ends, and that is also what clears
		// animating.
		animFromRight.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				currentView.nextMonth();
				animating = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				animating = true;
			}
		});
	}

	public final void previousMonth() {
		animating = true;
		// Mirror of nextMonth: the back view shows the previous month and enters from the left
		// while the front view leaves to the right.
		nextView.previousMonth();
		Animation animToRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0);
		animToRight.setDuration(500);
		currentView.startAnimation(animToRight);

		Animation animFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0);
		animFromLeft.setDuration(500);
		nextView.startAnimation(animFromLeft);
		animFromLeft.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				currentView.previousMonth();
				animating = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				animating = true;
			}
		});
	}

	@Override
	public boolean onDown(MotionEvent motionEvent) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float velocityX, float velocityY) {
		if (!animating) {
			// A swipe to the right of more than 60 px with horizontal speed above 180 px/s goes
			// back a month; e.g. moving from x 100 to x 200 at 500 px/s qualifies.
			if (motionEvent1.getX() - motionEvent.getX() > 60 && Math.abs(velocityX) > 180) {
				previousMonth();
				String tip = "velocityY=" + velocityX;
			}
			// A mirrored swipe to the left goes forward. The two distance tests have opposite
			// signs, so at most one branch runs per fling.
			if (motionEvent.getX() - motionEvent1.getX() > 60 && Math.abs(velocityX) > 180) {
				nextMonth();
				String tip = "velocityX=" + velocityX;
			}
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent motionEvent) {

	}

	@Override
	public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent motionEvent) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent motionEvent) {
		return true;
	}

	/**
	 * The detector sees every event first. Then MOVE tracks the cell under the finger, UP commits
	 * it and notifies the listener unless a slide is running, and CANCEL drops the selection.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Feeding the detector before the switch matters. A fling is recognised on ACTION_UP and
		// sets animating at once, so that same UP skips selection below.
		this.gestureDetector.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP: {
			if (animating) {
				break;
			}
			int x = (int) event.getX();
			int y = (int) event.getY();

			// Releasing commits the cell under the finger; on the label row or outside the grid
			// this clears the selection. The listener gets no arguments, and the result is
			// available from getCurrentView().getSelectedCell().
			currentView.selectAt(x, y);
			if (listener != null) {
				listener.onDateSelect();
			}
			break;
		}

		case MotionEvent.ACTION_CANCEL: {
			currentView.clearSelection();
			break;
		}

		case MotionEvent.ACTION_MOVE: {
			int x = (int) event.getX();
			int y = (int) event.getY();
			currentView.selectAt(x, y);
			break;
		}
		}

		postInvalidate();
		// Returning true keeps the MOVE and UP events of the gesture coming to this view, which
		// both selection and fling detection need.
		return true;
	}
}
