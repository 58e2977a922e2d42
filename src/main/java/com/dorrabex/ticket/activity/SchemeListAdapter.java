/*
 * Lists Scheme rows with time, destination, price and a remaining-tickets icon, and reuses
 * inflated rows through a SchemeViewHolder kept as the view tag. Besides each row, getView also
 * toggles departAreaView and depotView on SchemeListAct, so those activity views change as rows
 * are bound.
 */
package com.dorrabex.ticket.activity;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrabex.ticket.R;
import com.dorrabex.ticket.adapter.SchemeAdapter;
import com.dorrabex.ticket.model.Scheme;

import java.util.Collections;
import java.util.List;

public final class SchemeListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Scheme>   schemes = null;
    final SchemeListAct activity;

    public Scheme getScheme(int position) {
        return schemes.get(position);
    }

    public int getCount() {
        return schemes.size();
    }

    public Object getItem(int position) {
        return getScheme(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        SchemeViewHolder holder = null;
        if (convertView == null) {
            holder = new SchemeViewHolder(this);
            convertView = inflater.inflate(R.layout.schedule_list_item, null);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.ll);
            holder.timeView = (TextView) convertView.findViewById(R.id.child1);
            holder.destView = (TextView) convertView.findViewById(R.id.child2);
            holder.priceView = (TextView) convertView.findViewById(R.id.child3);
            holder.remainIcon = (ImageView) convertView.findViewById(R.id.child4);
            convertView.setTag(holder);
        } else {
            holder = (SchemeViewHolder) convertView.getTag();
        }
        // Every field is set on each call, because a recycled row still carries the previous
        // scheme's text, icon and visibility.
        Scheme scheme = schemes.get(position);
        holder.timeView.setText(scheme.time);
        holder.destView.setText(scheme.destname);
        if (!TextUtils.isEmpty(scheme.price)) {
            holder.priceView.setText(activity.activity.getString(R.string.label_price) + scheme.price);
            // departAreaView and depotView are single views on the activity, so they show while any
            // row of the list shows its price or icon.
            activity.departAreaView.setVisibility(View.VISIBLE);
            holder.priceView.setVisibility(View.VISIBLE);
        } else {
            holder.priceView.setText("");
            // With no price on this row, departAreaView follows what SchemeAdapter.anyPrice
            // returns for the schemes list wrapped in a one-element list. The row's own price
            // keeps its space as INVISIBLE.
            activity.departAreaView.setVisibility(SchemeAdapter.anyPrice(Collections.singletonList(schemes)) ? View.VISIBLE : View.INVISIBLE);
            holder.priceView.setVisibility(View.INVISIBLE);
        }

        // remaintickets picks the icon: a parsed count of 5 or more shows icon_more, and anything
        // lower, such as 4, 0 or -1, shows icon_less.
        if (!TextUtils.isEmpty(scheme.remaintickets)) {
            try {
                int remaintickets = Integer.parseInt(scheme.remaintickets);
                if (remaintickets >= 5) {
                    holder.remainIcon.setImageResource(R.drawable.icon_more);
                } else {
                    holder.remainIcon.setImageResource(R.drawable.icon_less);
                }
                activity.depotView.setVisibility(View.VISIBLE);
                holder.remainIcon.setVisibility(View.VISIBLE);
            } catch (NumberFormatException e) {
                activity.depotView.setVisibility(SchemeAdapter.anyCount(Collections.singletonList(schemes)) ? View.VISIBLE : View.INVISIBLE);
                // GONE removes the icon's space, unlike the INVISIBLE price view.
                holder.remainIcon.setVisibility(View.GONE);
            }
        } else {
            activity.depotView.setVisibility(SchemeAdapter.anyCount(Collections.singletonList(schemes)) ? View.VISIBLE : View.INVISIBLE);
            holder.remainIcon.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * The raw list is stored unchecked and by reference, so each element must be a Scheme. The
     * inflater comes from activity.activity.
     */
    public SchemeListAdapter(SchemeListAct activity, List schemes) {
        super();
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity.activity);
        this.schemes = schemes;
    }
}
