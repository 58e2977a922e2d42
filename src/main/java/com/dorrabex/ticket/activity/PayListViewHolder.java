/*
 * Caches the views of one payment-list row, so PayListAdapter.getView finds them once per inflated
 * row and reuses them when the row is recycled.
 */
package com.dorrabex.ticket.activity;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrabex.ticket.view.GrayDividerLine;

/**
 * 支付方式选择列表项视图持有类
 * 
 */
final class PayListViewHolder {

	final PayListAdapter adapter;

	LinearLayout layout;
	TextView payTypeText;
	ImageView radioIcon;
	GrayDividerLine divider;

	PayListViewHolder(PayListAdapter adapter) {
		this.adapter = adapter;
	}

}
