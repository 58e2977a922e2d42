/*
 * Fills one section's grid of city cells for IndexListAdapter, which builds a new instance for
 * each section row and gives it to that row's grid. A cell is inflated once and then reused
 * through a GridItemHolder stored as the view tag. In the recent-cities grid the first cell gets a
 * solid blue label and the others a selectable background. Icons are hidden on every fourth cell,
 * starting at position 0.
 */
package com.dorrabex.ticket.view.indexListView;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrabex.ticket.R;
import com.dorrabex.ticket.model.EndCity;

import java.util.List;

final class CityGridAdapter extends BaseAdapter {
	final IndexListAdapter parentAdapter;
	private List<EndCity> cities;
	private LayoutInflater inflater;
	private boolean isRecent;

	public CityGridAdapter(IndexListAdapter indexListAdapter,
			List<EndCity> cities, boolean isRecent) {
		super();
		this.parentAdapter = indexListAdapter;
		this.cities = cities;
		// The inflater comes from the parent adapter's activity, so that field must be set before
		// any grid adapter is built.
		this.inflater = indexListAdapter.activity.getLayoutInflater();
		this.isRecent = isRecent;
	}

	public final EndCity getCity(int position) {
		return cities.get(position);
	}

	@Override
	public final int getCount() {
		return cities.size();
	}

	@Override
	public final Object getItem(int position) {
		return getCity(position);
	}

	@Override
	public final long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across data changes.
		return position;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		GridItemHolder holder = null;
		View result = null;
		if (view == null) {
			holder = new GridItemHolder(this);
			result = inflater.inflate(R.layout.grid_item, null);
			holder.container = (LinearLayout) result.findViewById(R.id.ll);
			holder.icon = (ImageView) result.findViewById(R.id.iv);
			holder.label = (TextView) result.findViewById(R.id.tv);
			result.setTag(holder);
		} else {
			result = view;
			holder = (GridItemHolder) result.getTag();
		}
		if (isRecent) {
			// 如果是最近访问的城市，则突出显示
			if (position == 0) {
				// 如果是第一个item，则突出显示
				holder.label.setBackgroundColor(parentAdapter.activity
						.getResources().getColor(R.color.common_blue));
				holder.label.setTextColor(Color.WHITE);
			} else {
				// 不为第一个，使用可选中的背景和字体颜色
				holder.container
						.setBackgroundResource(R.drawable.grid_item_selector);
				holder.label
						.setTextColor(parentAdapter.activity.getResources()
								.getColorStateList(R.drawable.black_text_focus));
			}
		}
		// 每一行的第一个item没有iv
		if (position % 4 == 0) {
			holder.icon.setVisibility(View.INVISIBLE);
		} else {
			holder.icon.setVisibility(View.VISIBLE);
		}
		// The label text is set on every bind, so a reused cell always shows the city at this
		// position.
		holder.label.setText(cities.get(position).cityName);
		return result;
	}
}
