/*
 * Feeds a grid of City entries. getView inflates grid_item once per cell, caches its three child
 * views in a CityViewHolder stored as the view tag, and refills recycled cells on every call. With
 * highlightFirst set, the first cell gets a blue background with white text and the other cells
 * get the selector styling; the icon is hidden on every fourth position.
 */
package com.dorrabex.ticket.activity;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrabex.ticket.R;
import com.dorrabex.ticket.model.City;

import java.util.List;

final class CityGridAdapter extends BaseAdapter {

    private List<City>    cities;
    private LayoutInflater inflater;
    final StartCityAct    activity;
    private boolean       highlightFirst;

    /**
     * The raw list is stored unchecked and by reference, not copied, so every element must be a
     * City or getCity throws ClassCastException.
     */
    public CityGridAdapter(StartCityAct activity, List cities, boolean highlightFirst) {
        super();
        this.activity = activity;
        this.cities = cities;
        this.inflater = activity.activity.getLayoutInflater();
        this.highlightFirst = highlightFirst;
    }

    public City getCity(int position) {
        return cities.get(position);
    }



    public int getCount() {
        return cities.size();
    }

    public Object getItem(int position) {
        return getCity(position);
    }

    /**
     * Ids are the positions themselves, so they do not follow an item if the list changes.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        CityViewHolder holder = null;
        if (convertView == null) {
            holder = new CityViewHolder(this);
            convertView = inflater.inflate(R.layout.grid_item, null);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.ll);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv);
            holder.label = (TextView) convertView.findViewById(R.id.tv);
            convertView.setTag(holder);
        } else {
            holder = (CityViewHolder) convertView.getTag();
        }
        // Without highlightFirst no colors or backgrounds are set here, so cells keep what
        // grid_item defines.
        if (highlightFirst) {
            if (position == 0) {
                holder.label.setBackgroundColor(activity.activity.getResources().getColor(R.color.common_blue));
                holder.label.setTextColor(Color.WHITE);
            } else {
                holder.layout.setBackgroundResource(R.drawable.grid_item_selector);
                holder.label.setBackgroundResource(0);
                holder.label.setTextColor(activity.activity.getResources().getColorStateList(
                    R.drawable.black_text_focus));
            }
        }

        // Positions 0, 4, 8 and so on hide the icon and all others show it. Both branches set
        // visibility because a recycled cell keeps its old state, and INVISIBLE keeps the icon's
        // space in the layout.
        if (position%4 == 0) {
            holder.icon.setVisibility(View.INVISIBLE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
        }
        holder.label.setText(cities.get(position).cityname);

        return convertView;
    }
}
