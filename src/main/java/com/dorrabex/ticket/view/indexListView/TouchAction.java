/*
 * Touch phases IndexView reports to IndexTouchListener; a cancelled touch is reported as
 * ACTION_UP.
 */
package com.dorrabex.ticket.view.indexListView;

public enum TouchAction {
	ACTION_DOWN, ACTION_MOVE, ACTION_UP
}
