package com.dorrabex.ticket.activity;

import android.view.MotionEvent;
import android.view.View;

final class SchemeDetailAct$4 implements View.OnTouchListener {
	
	final private SchemeDetailAct activity;
	
	SchemeDetailAct$4(SchemeDetailAct schemeDetailAct) {
		this.activity = schemeDetailAct;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Outside touches dismiss the popup and are consumed. Every other touch passes through.
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			activity.popupWindow.dismiss();
			return true;
		}
		return false;
	}
}
