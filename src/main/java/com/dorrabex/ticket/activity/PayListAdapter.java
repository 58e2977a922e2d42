/*
 * Backs the payment-method list of PayOrderAct with a list of PayChannel entries and draws each
 * row from a recycled or newly inflated layout. Rows keep their views in a PayListViewHolder
 * stored as the view's tag, so each inflated row is looked up only once. Both the constructor and
 * setItems mark the first channel as checked, and getView renders each channel's checked flag as a
 * radio icon.
 */
package com.dorrabex.ticket.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrabex.ticket.R;
import com.dorrabex.ticket.view.GrayDividerLine;

import java.util.List;

/**
 * 支付方式选择列表项适配器
 * 
 */
public final class PayListAdapter extends BaseAdapter {

	final PayOrderAct activity;

	private LayoutInflater mInflater;

	private List<PayChannel> items = null;

	/**
	 * The list is raw-typed and its first element is cast to PayChannel, so every element must be
	 * a PayChannel.
	 */
	public PayListAdapter(PayOrderAct activity, List items) {
		this.activity = activity;
		if (null != items && items.size() > 0) {
			//默认选中首个支付方式
			((PayChannel) items.get(0)).checked = true;
		}
		mInflater = LayoutInflater.from(activity.activity);
		this.items = items;
	}

	public List<PayChannel> getItems() {
		return items;
	}

	/**
	 * Only the first item's checked flag is set. Flags already set on other items are not cleared.
	 */
	public void setItems(List<PayChannel> paramList) {
		if (null != paramList && paramList.size() > 0) {
			//默认选中首个支付方式
			paramList.get(0).checked = true;
		}
		mInflater = LayoutInflater.from(activity.activity);
		items = paramList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Assumes a non-null list. Only the constructor and setItems guard against null.
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PayListViewHolder holder = null;
		PayChannel channel = null;
		// Recycled views get every field reset below, because a reused row still shows the
		// previous channel's icon, text and divider.
		if (convertView == null) {
			holder = new PayListViewHolder(this);
			convertView = this.mInflater.inflate(R.layout.pay_list_item, null);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.ll);
			holder.payTypeText = (TextView) convertView.findViewById(R.id.tv_pay_type);
			holder.radioIcon = (ImageView) convertView.findViewById(R.id.iv_radio);
			holder.divider = (GrayDividerLine) convertView.findViewById(R.id.gdl);
			convertView.setTag(holder);
		} else {
			holder = (PayListViewHolder) convertView.getTag();
		}
		channel = items.get(position);
		holder.payTypeText.setText(channel.name);
		holder.payTypeText.setCompoundDrawablesWithIntrinsicBounds(channel.iconResId, 0, 0, 0);
		if (channel.checked) {
			holder.radioIcon.setImageResource(R.drawable.radio_btn_check);
		} else {
			holder.radioIcon.setImageResource(R.drawable.radio_btn_uncheck);
		}
		// The divider is hidden on the last row and shown on all others. Example: with 3 items,
		// position 2 hides it. INVISIBLE keeps the row's height unchanged.
		if (position == items.size() - 1) {
			holder.divider.setVisibility(View.INVISIBLE);
		} else {
			holder.divider.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
}
