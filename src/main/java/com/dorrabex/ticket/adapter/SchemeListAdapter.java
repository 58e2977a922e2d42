/*
 * Turns a flat list of Scheme objects into rows showing the start city and station, the end city
 * and destination, the price and the date with time. It reuses the ticket info row layout, with
 * text views cached in a SchemeListHolder tag on each row.
 */
package com.dorrabex.ticket.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrabex.ticket.R;
import com.dorrabex.ticket.model.Scheme;

import java.util.List;

/**
 * 期票Adapter
 */
public final class SchemeListAdapter extends BaseAdapter {
	private Activity activity;
	private List<Scheme>schemes;
	public SchemeListAdapter(Activity activity,List<Scheme> schemes) {
		this.activity=activity;
		this.schemes=schemes;
	}
	public final Scheme getScheme(int position){
		return schemes.get(position);
	}
	@Override
	public final int getCount() {
		return schemes.size();
	}

	@Override
	public final Object getItem(int position) {
		return getScheme(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		SchemeListHolder holder;
		
	
		// A row is inflated only when no recycled one is passed in; reused rows bring their holder
		// in the tag.
		if(convertView==null){
			holder=new SchemeListHolder(this);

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
			holder=(SchemeListHolder)convertView.getTag();
		}
		
		final Scheme scheme=schemes.get(position);
		
	
		holder.startCityView.setText(scheme.startCity.cityname);
		holder.startStationView.setText("（"+scheme.startStation.stname+"）");
		// The end station column shows the scheme's destination name rather than a station object.
		holder.endCityView.setText(scheme.endCity.cityName);
		holder.endStationView.setText("（"+scheme.destname+"）");
		holder.priceView.setText("¥"+scheme.price);
		// The selected date must have at least eight characters; it is split at 4 and 6 into
		// dashed parts, so "12345678" shows as "1234-56-78". A shorter string throws
		// StringIndexOutOfBoundsException.
		holder.timeView.setText(scheme.selectDate.substring(0,4)+"-"+scheme.selectDate.substring(4,6)+"-"+scheme.selectDate.substring(6,8)+"  "+scheme.time);
		
		return convertView;
		
	}

}
