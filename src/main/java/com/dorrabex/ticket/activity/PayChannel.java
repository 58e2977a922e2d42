/*
 * Holds one payment option for the selection list: its sort position, label, icon resource and
 * checked flag.
 */
package com.dorrabex.ticket.activity;

/**
 * 支付渠道
 * 
 */
final class PayChannel {

    final PayOrderAct activity;

	public int sortOrder;

	public String name;

	public int iconResId;

	public boolean checked;

	PayChannel(PayOrderAct activity) {
		this.activity = activity;
	}

}
