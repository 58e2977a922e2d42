/*
 * Turns a city list into one list row per pinyin initial, each row showing a title and a grid of
 * that section's cities. Section starts are found once, in the constructor, and each row's grid
 * gets its own CityGridAdapter over a sublist. Sections split only where neighbouring initials
 * differ, so cities sharing an initial must already sit together. Tapping a cell saves that city
 * as recent through TicketStore, sets RESULT_OK and finishes the host activity.
 */
package com.dorrabex.ticket.view.indexListView;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.dorrabex.ticket.R;
import com.dorrabex.ticket.data.store.TicketStore;
import com.dorrabex.ticket.model.EndCity;
import com.dorrabex.ticket.view.MyGridView;
import com.dorrabex.ticket.view.UnderlineLayout;

import java.util.ArrayList;
import java.util.List;

public final class IndexListAdapter extends BaseAdapter implements
		AdapterView.OnItemClickListener {
	Activity activity;
	private List<EndCity> cities = new ArrayList<EndCity>();
	/**
	 * Index of the first city of each section, always starting with 0. A null or empty city list
	 * leaves it as [0], yet getCount then gives no row.
	 */
	private ArrayList<Integer> sectionStarts = new ArrayList<Integer>();
	private LayoutInflater inflater;

	/**
	 * A section spans from its own start to the next section's start, and the last section runs to
	 * the end of the list. With starts [0,3,7] and 9 cities, group 1 gives cities 3..7 and group 2
	 * gives 7..9. The result is a subList view backed by cities.
	 */
	private List<EndCity> getCitiesInSection(int group) {
		int start = 0, end = 0;
		if (sectionStarts != null && sectionStarts.size() > 0) {
			start = sectionStarts.get(group);
			int size = sectionStarts.size();
			if (group + 1 < size)
				end = sectionStarts.get(group + 1);
			else if (group + 1 == size)
				end = cities.size();
			else
				end = 0;
		}
		return cities.subList(start, end);
	}

	public IndexListAdapter(Activity activity, List<EndCity> cities) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		buildSections(cities);
	}

	/**
	 * Adds a start at every index whose upper-cased initial differs from the previous city's, so
	 * "a" and "A" share a section. Initials A,A,B,C,C give starts [0,2,3]. Every cityPinyin must
	 * be non-empty, because charAt(0) is read.
	 */
	private void buildSections(List<EndCity> cities) {
		sectionStarts.add(0);
		if (cities != null && cities.size() > 0) {
			// The caller's list is kept by reference, and the sublists handed to the grids read
			// from it.
			this.cities = cities;
			int size = cities.size();
			for (int i = 0; i < size; i++) {
				String currentChar = String
						.valueOf(cities.get(i).cityPinyin.charAt(0))
						.toUpperCase();
				if ((i - 1) >= 0
						&& !String
								.valueOf(cities.get(i - 1).cityPinyin.charAt(0))
								.toUpperCase().equals(currentChar)) {
					sectionStarts.add(i);
				}
			}
		}
	}

	@Override
	public final int getCount() {
		// One row per section, so the row position and the section index are the same number.
		return cities.isEmpty() ? 0 : sectionStarts.size();
	}

	@Override
	public final Object getItem(int position) {
		return getCitiesInSection(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		View result = null;
		IndexItemHolder holder = null;
		if (view == null) {
			// 用于记录每个item布局的各个组件
			holder = new IndexItemHolder(this);
			result = inflater.inflate(R.layout.index_list_item, null);
			holder.titleLayout = (UnderlineLayout) result
					.findViewById(R.id.index);
			holder.gridView = (MyGridView) result.findViewById(R.id.cities);
			result.setTag(holder);
		} else {
			holder = (IndexItemHolder) view.getTag();
			result = view;
		}
		// The title comes from the section's first city. A section counts as recent or hot only
		// when this one-character initial equals the whole recent or hot string.
		String currentChar = String.valueOf(
				cities.get(sectionStarts.get(position)).cityPinyin.charAt(0))
				.toUpperCase();
		String historyCity = activity.getString(R.string.recent);
		String selectText = activity.getString(R.string.recent_select_cities);
		String hotCity = activity.getString(R.string.hot);
		String hotText = activity.getString(R.string.hot_cities);
		if (historyCity.equals(currentChar)) {
			holder.titleLayout.setText(selectText);
		} else if (hotCity.equals(currentChar)) {
			holder.titleLayout.setText(hotText);
		} else {
			holder.titleLayout.setText(currentChar);
		}
		// A new grid adapter is built on every bind, including for reused rows, so the grid always
		// shows the current section. The two branches differ only in the recent flag.
		List<EndCity> sectionCities = getCitiesInSection(position);
		// 判断是否时recent city，如果时，则需要特殊处理
		if (historyCity.equals(currentChar)) {
			// recent city的gridAdapter，并进行第一个特殊处理
			CityGridAdapter cityAdapter = new CityGridAdapter(this, sectionCities,
					true);
			holder.gridView.setAdapter(cityAdapter);
			holder.gridView
					.setOnItemClickListener(this);
		} else {
			CityGridAdapter cityAdapter = new CityGridAdapter(this, sectionCities,
					false);
			holder.gridView.setAdapter(cityAdapter);
			holder.gridView
					.setOnItemClickListener(this);
		}
		return result;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// parent is the tapped grid, whose adapter was set in getView, so position indexes that
		// section's sublist.
		CityGridAdapter adapter = (CityGridAdapter) parent.getAdapter();
		EndCity city = adapter.getCity(position);
		// Changes the shared EndCity in place, writing the recent string into its cityPinyin
		// before it is saved.
		city.cityPinyin = activity.getString(R.string.recent);
		TicketStore.saveRecentEndCity(activity, city);
		// The result carries no data intent, only the RESULT_OK code.
		activity.setResult(Activity.RESULT_OK, null);
		activity.finish();
	}
}
