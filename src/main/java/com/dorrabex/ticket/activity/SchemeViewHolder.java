/*
 * Caches one inflated schedule row: its layout, its time, destination and price text views, and
 * its remaining-tickets icon, so the row can be reused.
 */
package com.dorrabex.ticket.activity;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class SchemeViewHolder {
    LinearLayout layout;
    TextView     timeView;
    TextView     destView;
    TextView     priceView;
    ImageView    remainIcon;

    final SchemeListAdapter adapter;

    SchemeViewHolder(SchemeListAdapter adapter) {
        super();
        this.adapter = adapter;
    }

}
