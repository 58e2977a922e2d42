/*
 * Fills a grid of Station names for StartStationAct. Each cell is inflated once from grid_item,
 * and its views are cached in a StationViewHolder tag and rebound on reuse. With highlightFirst
 * set, the first cell is blue with white text and the other cells get the selector; the icon shows
 * only at odd positions.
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
import com.dorrabex.ticket.model.Station;

import java.util.List;

/**
 * 为StartStationAct定制的网格adapter，用于显示车站数据
 */
final class StationGridAdapter extends BaseAdapter {

    private List<Station> stations;
    private LayoutInflater     inflater;
    final StartStationAct activity;
    private boolean            highlightFirst;

    /**
     * The raw list is kept unchecked and not copied, so each element must be a Station or
     * getStation throws ClassCastException.
     */
    public StationGridAdapter(StartStationAct activity, List stations, boolean highlightFirst) {
        super();
        this.activity = activity;
        this.stations = stations;
        this.inflater = activity.activity.getLayoutInflater();
        this.highlightFirst = highlightFirst;
    }

    public Station getStation(int position) {
        return stations.get(position);
    }

    public int getCount() {
        return stations.size();
    }

    public Object getItem(int position) {
        return getStation(position);
    }

    /**
     * Ids are plain positions, not tied to a station.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        StationViewHolder holder = null;
        if (convertView == null) {
            holder = new StationViewHolder(this);
            convertView = inflater.inflate(R.layout.grid_item, null);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.ll);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv);
            holder.label = (TextView) convertView.findViewById(R.id.tv);
            convertView.setTag(holder);
        } else {
            holder = (StationViewHolder) convertView.getTag();
        }
        // When highlightFirst is false no styling is applied here, so cells keep grid_item's own
        // look.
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

        // Even positions (0, 2, 4) hide the icon and odd ones show it. Both branches run so that a
        // recycled cell never keeps the other state.
        if (position%2 == 0) {
            holder.icon.setVisibility(View.INVISIBLE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
        }
        holder.label.setText(stations.get(position).stname);
        return convertView;
    }
}
