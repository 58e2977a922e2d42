/*
 * Backs a grid of share targets: each ShareItem in the held list becomes one cell showing its icon
 * and label, and getShareItem lets a click handler map a position back to its item. Cells are
 * recycled through a ViewHolder kept in each cell's tag.
 */
package com.dorrabex.ticket.sharesdk.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrabex.ticket.R;
import com.dorrabex.ticket.sharesdk.model.ShareItem;

import java.util.List;

/**
 * [功能描述]：分享GridView适配器
 */
public final class ShareGridAdapter extends BaseAdapter {
	private Activity activity;
	private List<ShareItem> items;
	
	public ShareGridAdapter(Activity activity, List<ShareItem> items) {
		this.activity = activity;
		this.items = items;
	}
	
	public final ShareItem getShareItem(int position) {
		return items.get(position);
	}
	
	/**
	 * @see android.widget.Adapter#getCount()
	 */
	public final int getCount() {
		return items.size();
	}

	/**
	 * @see android.widget.Adapter#getItem(int)
	 */
	public final Object getItem(int position) {
		return getShareItem(position);
	}

	/**
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public final long getItemId(int position) {
		// The position doubles as the id, so an id matches the same item only while the list order
		// stays the same.
		return position;
	}

	/**
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	public final View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new cell is inflated and its two views looked up once; a recycled cell reuses the
		// holder from its tag and skips findViewById.
		if(convertView == null) {
			holder = new ViewHolder(this);
			convertView = activity.getLayoutInflater().inflate(R.layout.share_grid_item, null);
			holder.icon = (ImageView)convertView.findViewById(R.id.image_item);
			holder.title = (TextView)convertView.findViewById(R.id.text_item);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		ShareItem item = items.get(position);
		holder.icon.setImageResource(item.iconResId);
		holder.title.setText(item.label);
		return convertView;
	}
}
