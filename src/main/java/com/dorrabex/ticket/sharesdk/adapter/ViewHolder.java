/*
 * Caches one grid cell's icon and title views so recycled cells skip lookups.
 */
package com.dorrabex.ticket.sharesdk.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * [功能描述]：ViewHolder
 */
final class ViewHolder {
	final ShareGridAdapter adapter;
	ImageView icon;
	TextView title;
	
	ViewHolder(ShareGridAdapter adapter) {
		this.adapter = adapter;
	}
}
