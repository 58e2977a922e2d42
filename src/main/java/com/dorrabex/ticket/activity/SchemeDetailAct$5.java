package com.dorrabex.ticket.activity;

import android.view.View;

import us.melretix.bearing.BearingAgent;

final class SchemeDetailAct$5 implements View.OnClickListener {
	
	final private SchemeDetailAct activity;
	
	SchemeDetailAct$5(SchemeDetailAct schemeDetailAct) {
		this.activity = schemeDetailAct;
	}

	@Override
	public void onClick(View v) {
		// Closes the popup, then finishes the screen through the static reference.
		activity.popupWindow.dismiss();
		SchemeDetailAct.activity.finish();
		BearingAgent.trackEvent(SchemeDetailAct.activity, "bcxq_zxts_fhbc_dd");
	}
}
