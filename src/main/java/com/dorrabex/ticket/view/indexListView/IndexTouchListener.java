package com.dorrabex.ticket.view.indexListView;

/**
 * Called from the letter strip's touch handling. ACTION_UP carries no letter.
 */
public interface IndexTouchListener {
	// dipatch touch to parent
	void onLetterTouch(TouchAction action, String letter);
}
