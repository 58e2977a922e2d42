/*
 * Keeps one station grid cell's layout, label and icon so getView can rebind a recycled cell
 * without searching its views.
 */
package com.dorrabex.ticket.activity;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class StationViewHolder {
    LinearLayout layout;
    TextView     label;
    ImageView    icon;

    final StationGridAdapter adapter;

    StationViewHolder(StationGridAdapter adapter) {
        super();
        this.adapter = adapter;
    }
}
