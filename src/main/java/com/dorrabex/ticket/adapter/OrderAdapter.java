/*
 * Turns a list of OrderInfo into rows showing the start and end city with their station names, the
 * total price and the departure date and time. It uses the caller's list directly, and the text
 * views are cached in an OrderHolder tag on each inflated row so recycled rows skip the view
 * lookups.
 */
package com.dorrabex.ticket.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrabex.ticket.R;
import com.dorrabex.ticket.model.OrderInfo;
import com.dorrabex.ticket.util.DateUtil;

import java.util.List;

/**
 * 期票Adapter
 */
public final class OrderAdapter extends BaseAdapter {
	private Activity activity;
	private List<OrderInfo>orders;
	public OrderAdapter(Activity activity,List<OrderInfo> orders) {
		this.activity=activity;
		this.orders=orders;
	}
	public final OrderInfo getOrder(int position){
		return orders.get(position);
	}
	/**
	 * Empties the caller's own list, not a copy, and then redraws the list as empty.
	 */
	public final void clearOrders(){
		orders.clear();
		notifyDataSetChanged();
	}
	@Override
	public final int getCount() {
		return orders.size();
	}

	@Override
	public final Object getItem(int position) {
		return getOrder(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		OrderHolder holder;
		
	
		// Inflate and cache the views only when no recycled row is offered; a reused row brings
		// its holder in the tag.
		if(convertView==null){
			holder=new OrderHolder(this);

			final LayoutInflater inflater=activity.getLayoutInflater();
			convertView=inflater.inflate(R.layout.ticket_info_item, null);
		
			holder.startCityView=(TextView)convertView.findViewById(R.id.tv_startCity);
			holder.startStationView=(TextView)convertView.findViewById(R.id.tv_startStation);
			holder.endCityView=(TextView)convertView.findViewById(R.id.tv_endCity);
			holder.endStationView=(TextView)convertView.findViewById(R.id.tv_endStation);
		
			holder.priceView=(TextView)convertView.findViewById(R.id.tv_price);
			holder.timeView=(TextView)convertView.findViewById(R.id.tv_orderTime);
			convertView.setTag(holder);
		}
		else{
			holder=(OrderHolder)convertView.getTag();
		}
		
		final OrderInfo order=orders.get(position);
		
	
		holder.startCityView.setText(order.startCity);
		// Station names sit in full-width parentheses after the city name.
		holder.startStationView.setText("（"+order.departStname+"）");
		holder.endCityView.setText(order.endCity);
		holder.endStationView.setText("（"+order.destStname+"）");
		// The price gets a yen sign prefix, and a null total prints as "null".
		holder.priceView.setText("¥"+order.totalPrice);
		// The date comes from DateUtil and is followed by two spaces and the departure time string
		// as stored.
		holder.timeView.setText(DateUtil.toDashedDate(order.departDate)+"  "+order.departTime);
		
		return convertView;
		
	}

}
