/*
 * Feeds an expandable list where each group is a name and its children are Scheme rows with time,
 * destination, price and a remaining-ticket icon. The groupNames and childSchemes lists are
 * parallel by index and come from the constructor. Besides its own rows, the adapter shows or
 * hides two header labels, one for price and one for remaining tickets, that sit outside the list.
 * It checks all schemes to decide whether a header label should stay visible.
 */
package com.dorrabex.ticket.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrabex.ticket.R;
import com.dorrabex.ticket.model.Scheme;

import java.util.ArrayList;
import java.util.List;

public final class SchemeAdapter extends BaseExpandableListAdapter {

	LayoutInflater inflater;
	private Context context;

	/**
	 * Header labels owned by the caller; every child row binding may change their visibility.
	 */
	private TextView priceLabel;
	private TextView remainLabel;
	/** 分组名 */
	private List<String> groupNames = new ArrayList<String>();
	/** 每组里的对象 */
	private List<List<Scheme>> childSchemes = new ArrayList<List<Scheme>>();

	/**
	 * Both indexes must be in range; an out-of-range index throws from List.get.
	 */
	public final Scheme getScheme(int groupPosition, int childPosition) {
		return childSchemes.get(groupPosition).get(childPosition);
	}

	public SchemeAdapter(Context context, List<String> groupNames,
			List<List<Scheme>> childSchemes,
			TextView priceLabel, TextView remainLabel) {

		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.groupNames = groupNames;
		this.childSchemes = childSchemes;
		this.priceLabel = priceLabel;
		this.remainLabel = remainLabel;
	}

	/** Whether a scheme of the lists has a price. */
	public static boolean anyPrice(List<List<Scheme>> lists) {
		for (List<Scheme> schemes : lists) {
			for (Scheme scheme : schemes) {
				if (!TextUtils.isEmpty(scheme.price)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Whether a scheme of the lists has a numeric remaining-ticket count. */
	public static boolean anyCount(List<List<Scheme>> lists) {
		for (List<Scheme> schemes : lists) {
			for (Scheme scheme : schemes) {
				try {
					Integer.parseInt(scheme.remaintickets);
					return true;
				} catch (NumberFormatException e) {
				}
			}
		}
		return false;
	}

	private String getGroupName(int position) {

		return groupNames.get(position);

	}

	@Override
	public final Object getChild(int groupPosition, int childPosition) {
		return getScheme(groupPosition, childPosition);
	}

	@Override
	public final long getChildId(int groupPosition, int childPosition) {
		// Ids are unique only within a group, which is why hasStableIds reports false.
		return childPosition;
	}

	@Override
	public final View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		SchemeHolder holder;
		Scheme scheme = getScheme(groupPosition, childPosition);

		if (convertView == null) {
			holder = new SchemeHolder(this);

			// Child rows use their own layout, while group rows inflate a different one, but both
			// cache views in a SchemeHolder.
			convertView = inflater.inflate(R.layout.schedule_list_item, null);

			holder.layout = (LinearLayout) convertView.findViewById(R.id.ll);
			holder.contentLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_content);
			holder.timeView = (TextView) convertView.findViewById(R.id.child1);
			holder.destView = (TextView) convertView.findViewById(R.id.child2);
			holder.priceView = (TextView) convertView.findViewById(R.id.child3);
			holder.iconView = (ImageView) convertView.findViewById(R.id.child4);
			convertView.setTag(holder);

		} else {
			holder = (SchemeHolder) convertView.getTag();

		}


		holder.timeView.setText(scheme.time);
		holder.destView.setText(scheme.destname);

		// A row with a price shows it after the label text and forces the header label visible.
		if (!TextUtils.isEmpty(scheme.price)) {

			holder.priceView.setText(context.getString(R.string.label_price)
					+ scheme.price);
			// These header labels are shared by all rows, so they show while any row shows its
			// price or icon.
			priceLabel.setVisibility(View.VISIBLE);
			holder.priceView.setVisibility(View.VISIBLE);
		} else {
			holder.priceView.setText("");
			// A priceless row keeps the header visible if any other scheme has a price. INVISIBLE,
			// not GONE, keeps the row's price space so columns stay aligned.
			priceLabel.setVisibility(anyPrice(childSchemes) ? View.VISIBLE : View.INVISIBLE);
			holder.priceView.setVisibility(View.INVISIBLE);
		}
		if (!TextUtils.isEmpty(scheme.remaintickets)) {
			
			try {
				// Five or more tickets shows the "more" icon: "5" gives more, "4" gives less. Zero
				// and negative numbers also give less.
				if (Integer.parseInt(scheme.remaintickets) >= 5) {
					holder.iconView.setImageResource(R.drawable.icon_more);

				} else {
					holder.iconView.setImageResource(R.drawable.icon_less);
				}
				remainLabel.setVisibility(View.VISIBLE);
				holder.iconView.setVisibility(View.VISIBLE);
			} catch (NumberFormatException e) {
				// A non-numeric count hides the icon entirely, and the header stays visible only
				// if some scheme has a numeric count.
				remainLabel.setVisibility(anyCount(childSchemes) ? View.VISIBLE : View.INVISIBLE);
				holder.iconView.setVisibility(View.GONE);
			}
		} else {

			// An empty count hides the icon but leaves the remaining-ticket header label as it
			// was.
			holder.iconView.setVisibility(View.GONE);
		}

		return convertView;

	}

	@Override
	public final int getChildrenCount(int groupPosition) {
		return childSchemes.get(groupPosition).size();
	}

	@Override
	public final Object getGroup(int groupPosition) {
		return getGroupName(groupPosition);
	}

	@Override
	public final int getGroupCount() {
		return groupNames.size();
	}

	@Override
	public final long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public final View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		// The group text is the name, four spaces and the child count in parentheses, for example
		// a group with three schemes ends in "    (3)".
		String station = getGroupName(groupPosition);

		SchemeHolder holder;

		if (convertView == null) {
			holder = new SchemeHolder(this);

			convertView = inflater.inflate(R.layout.scheme_group_item, null);

			holder.layout = (LinearLayout) convertView.findViewById(R.id.ll);
			holder.stationView = (TextView) convertView
					.findViewById(R.id.station);

			holder.arrowView = (ImageView) convertView.findViewById(R.id.image);

			convertView.setTag(holder);

		} else {
			holder = (SchemeHolder) convertView.getTag();

		}

		// The arrow points up when the group is open and down when it is closed.
		if (isExpanded) {

			holder.arrowView.setImageResource(R.drawable.toup);
		} else {
			holder.arrowView.setImageResource(R.drawable.todown);
		}
		holder.arrowView.setVisibility(View.VISIBLE);
		holder.stationView.setVisibility(View.VISIBLE);
		holder.stationView.setText(station + "    ("
				+ getChildrenCount(groupPosition) + ")");

		return convertView;

	}

	@Override
	public final boolean hasStableIds() {
		return false;
	}

	@Override
	public final boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
