/*
 * Caches the three views of one grid cell so CityGridAdapter.getView looks them up only when a
 * cell is first inflated; it keeps a reference to the adapter that made it.
 */
package com.dorrabex.ticket.view.indexListView;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class GridItemHolder {
	final CityGridAdapter adapter;
	LinearLayout container;
	ImageView icon;
	TextView label;

	GridItemHolder(CityGridAdapter gridAdapter) {
		super();
		this.adapter = gridAdapter;
	}
}
