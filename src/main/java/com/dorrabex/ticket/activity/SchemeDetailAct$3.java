package com.dorrabex.ticket.activity;

import android.view.KeyEvent;
import android.view.View;

final class SchemeDetailAct$3 implements View.OnKeyListener {
	
	final private SchemeDetailAct activity;
	
	SchemeDetailAct$3(SchemeDetailAct schemeDetailAct) {
		this.activity = schemeDetailAct;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean flag = false;
		// BACK dismisses a showing popup and consumes the key. Otherwise the key passes on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (activity.popupWindow.isShowing()) {
				activity.popupWindow.dismiss();
				flag = true;
			}
		}
		return flag;
	}
}
