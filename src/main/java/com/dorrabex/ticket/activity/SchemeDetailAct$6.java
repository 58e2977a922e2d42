package com.dorrabex.ticket.activity;

import android.view.View;

import us.melretix.bearing.BearingAgent;

final class SchemeDetailAct$6 implements View.OnClickListener {
	
	final private SchemeDetailAct activity;
	
	SchemeDetailAct$6(SchemeDetailAct schemeDetailAct) {
		this.activity = schemeDetailAct;
	}

	@Override
	public void onClick(View v) {
		// The row is shown only when this phone is non-empty. The popup closes after the dialer
		// opens.
		SchemeDetailAct.dialPhone(SchemeDetailAct.activity, activity.scheme.startStation.phone);
		activity.popupWindow.dismiss();
		BearingAgent.trackEvent(SchemeDetailAct.activity, "bcxq_zxts_dh_dd");
	}
}
