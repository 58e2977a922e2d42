/*
 * Holds the layout, icon and label found once per inflated grid cell, so recycled cells skip the
 * lookups.
 */
package com.dorrabex.ticket.activity;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class CityViewHolder {
    LinearLayout layout;
    TextView     label;
    ImageView    icon;

    final CityGridAdapter adapter;

    CityViewHolder(CityGridAdapter adapter) {
        super();
        this.adapter = adapter;
    }

}
