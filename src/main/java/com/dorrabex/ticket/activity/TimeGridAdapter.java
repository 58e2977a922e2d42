/*
 * Shows a grid of time strings for StartTimeAct and turns each selectable cell into a button that
 * returns its time as the activity result. With highlightCurrent set, cells whose hour is before
 * the presale start hour from DateUtil are greyed and lose their click handler; all other cells go
 * through setupItem. The presale time is read once in the constructor and stays fixed for the
 * adapter's lifetime.
 */
package com.dorrabex.ticket.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrabex.ticket.R;
import com.dorrabex.ticket.common.IntentKeys;
import com.dorrabex.ticket.util.DateUtil;

/**
 * 为StartTimeAct定制的网格adapter
 */
final class TimeGridAdapter extends BaseAdapter {
    private String[]      times;
    private LayoutInflater inflater;
    final StartTimeAct     activity;
    private boolean        highlightCurrent;
    private String         presaleStartTime;

    public TimeGridAdapter(StartTimeAct activity, String[] times, boolean highlightCurrent) {
        super();
        this.activity = activity;
        this.times = times;
        this.highlightCurrent = highlightCurrent;
        this.inflater = activity.activity.getLayoutInflater();
        this.presaleStartTime = DateUtil.getPresaleStartTime(activity.activity);
    }

    public int getCount() {
        return times.length;
    }

    public Object getItem(int position) {
        return times[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        TimeViewHolder holder = null;
        if (convertView == null) {
            holder = new TimeViewHolder(this);
            convertView = inflater.inflate(R.layout.grid_item, null);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.ll);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv);
            holder.label = (TextView) convertView.findViewById(R.id.tv);
            convertView.setTag(holder);
        } else {
            holder = (TimeViewHolder) convertView.getTag();
        }
        if (highlightCurrent) {
            // A null presale time, or one of two or fewer characters such as "09", leaves every
            // cell selectable.
            if (this.presaleStartTime == null || this.presaleStartTime.length() <= 2) {
                setupItem(holder, times[position]);
            } else {
                // Only the first two characters are compared, as hours. Both the presale time and
                // every time entry must start with two digits, or parseInt throws
                // NumberFormatException. For example, presale "09:30" greys "08:00" (9 > 8) but
                // keeps "09:00" selectable (9 > 9 is false).
                Integer current = Integer.parseInt(presaleStartTime.subSequence(0, 2).toString());
                Integer time = Integer.parseInt(times[position].subSequence(0, 2).toString());
                // Greyed times drop the click listener a recycled cell may carry.
                if (current > time) {
                    holder.label.setTextColor(activity.activity.getResources().getColor(R.color.text_gray));
                    holder.layout.setBackgroundResource(R.color.transparent);
                    holder.layout.setOnClickListener(null);
                } else {
                    setupItem(holder, times[position]);
                }
            }
        } else {
            setupItem(holder, times[position]);
        }

        // Positions 0, 4, 8 and so on hide the icon, and the other positions show it.
        if (position%4 == 0) {
            holder.icon.setVisibility(View.INVISIBLE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
        }
        holder.label.setText(times[position]);
        return convertView;
    }

    /**
     * Restores the selectable look and sets a fresh listener, which a recycled cell needs after it
     * has been greyed.
     */
    private void setupItem(TimeViewHolder holder, final String time) {
        holder.label.setTextColor(activity.activity.getResources().getColorStateList(R.drawable.black_text_focus));
        holder.layout.setBackgroundResource(R.drawable.grid_item_selector);
        holder.layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener captures this cell's time string. The result carries it under
                // IntentKeys.selectTimeKey with RESULT_OK before StartTimeAct finishes.
                Intent data = new Intent();
                data.putExtra(IntentKeys.selectTimeKey, time);
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        });
    }
}
