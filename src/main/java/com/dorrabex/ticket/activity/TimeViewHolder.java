/*
 * Caches the layout, label and icon of one time grid cell so recycled cells reuse them directly.
 */
package com.dorrabex.ticket.activity;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class TimeViewHolder {
    LinearLayout layout;
    TextView     label;
    ImageView    icon;

    final TimeGridAdapter adapter;

    TimeViewHolder(TimeGridAdapter adapter) {
        super();
        this.adapter = adapter;
    }

}
