/*
 * Shows the stations of the destination city chosen in EndCityAct and records the one tapped.
 * Recent stations come from preferences, filtered to the current start station and city. The full
 * list comes from DestStationListTask, wrapped in a progress bar and an empty-state view. A tap
 * adds the station to the front of the stored recent list, sets RESULT_OK and closes. Back or the
 * title bar leaves the default result, which EndCityAct answers by reloading its recent cities.
 */
package com.dorrabex.ticket.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mellerex.analytics.session.AppSession;
import com.mellerex.json.JsonUtils;
import com.mellerex.log.Logger;
import com.dorrabex.ticket.R;
import com.dorrabex.ticket.common.AppConstants;
import com.dorrabex.ticket.data.DataHub;
import com.dorrabex.ticket.data.store.TicketStore;
import com.dorrabex.ticket.model.DestStationDto;
import com.dorrabex.ticket.model.DestStationList;
import com.dorrabex.ticket.model.EndCity;
import com.dorrabex.ticket.model.Station;
import com.dorrabex.ticket.task.Callback;
import com.dorrabex.ticket.task.DestStationListTask;
import com.dorrabex.ticket.util.DialogUtil;
import com.dorrabex.ticket.view.MyGridView;
import com.dorrabex.ticket.view.MyProgressBar;
import com.dorrabex.ticket.view.UnderlineLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选择到达站点
 */
public class EndStationAct extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private static final String TAG = EndStationAct.class.getSimpleName();

	/**
	 * Set to this in onCreate and used as the Context for stores, tasks and toasts.
	 */
	Activity activity;
	ScrollView scrollView;
	MyProgressBar progressBar;
	TextView noContentView;
	private UnderlineLayout recentLayout;
	private MyGridView recentGrid;
	UnderlineLayout hotLayout;
	MyGridView hotGrid;

	@Override
	protected final void initViews() {
		super.initViews();
		leftLayout.setVisibility(View.VISIBLE);
		leftLayout.setOnClickListener(this);
		leftIcon.setVisibility(View.VISIBLE);
		leftTitle.setText("选择到达站点");
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 返回
		case R.id.ll_left:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.end_station_act);
		super.onCreate(savedInstanceState);
		activity = this;

		progressBar = (MyProgressBar) findViewById(R.id.progressBar);
		noContentView = (TextView) findViewById(R.id.tv_noContent);
		scrollView = (ScrollView) findViewById(R.id.sv_content);
		recentLayout = (UnderlineLayout) findViewById(R.id.ul_recent_station);
		recentGrid = (MyGridView) findViewById(R.id.gv_recent_station);
		hotLayout = (UnderlineLayout) findViewById(R.id.ul_1);
		hotGrid = (MyGridView) findViewById(R.id.gv_1);
		// The listener is set before the adapter, which only arrives later in the task callback.
		hotGrid.setOnItemClickListener(this);

		// 获取出发站名
		Station startStation = TicketStore.getRecentStation(activity);
		// 获取已选择的到达城市
		EndCity endCity = TicketStore.getEndCityForStation(activity);
		// 加载最近选择的到达站点
		List<DestStationDto> recentEndStations = new ArrayList<DestStationDto>();
		// An entry shows only if its startStationCode and cityName match the current start station
		// and chosen end city. If either is missing or lacks that field, the recent section stays
		// empty.
		DataHub.getInstance();
		String json = DataHub.getPreferenceStore(activity).getJiangmenRecentEndStation();
		Logger.debug("", "@@...kyt..getJiangmenRecentSelectEndStations json = " + json);
		if (!TextUtils.isEmpty(json)) {
			final DestStationList result = JsonUtils.fromJson(json, DestStationList.class);
			if (result != null && result.endStationList != null && result.endStationList.size() > 0) {
				for (int i = 0, length = result.endStationList.size(); i < length; i++) {
					final DestStationDto dto = result.endStationList.get(i);
					if (startStation != null && startStation.stcode != null
							&& endCity != null && endCity.cityName != null
							&& startStation.stcode.equals(dto.startStationCode)
							&& endCity.cityName.equals(dto.cityName)) {
						recentEndStations.add(dto);
					}
				}
			}
		}
		// 只取前8个
		recentEndStations = (recentEndStations != null && recentEndStations.size() > 0
				&& recentEndStations.size() >= 8 ? recentEndStations.subList(0, 8) : recentEndStations);
		// Keeps at most the first 8 entries, the newest since onItemClick stores newest first; for
		// example, 11 matches show entries 0 to 7.
		boolean processed = false;
		if (recentEndStations != null && recentEndStations.size() > 0) {
			processed = true;
			EndStationAdapter adapter = new EndStationAdapter(this, recentEndStations, true);
			recentGrid.setAdapter(adapter);
			recentGrid.setOnItemClickListener(this);
		}
		// The heading is set and shown only when at least one recent station exists.
		if (processed) {
			recentLayout.setText(getString(R.string.recent_select_stations));
			recentLayout.setVisibility(View.VISIBLE);
		}
		DestStationListTask task = new DestStationListTask(activity);
		task.setCallback(new Callback() {
			@Override
			public void onStart() {
				// The progress bar appears here, and every branch of onResult hides it again.
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onResult(Object data) {
				DestStationList result = (DestStationList) data;
				String errMsg = getString(R.string.load_info_failed);
				boolean processed = false;
				if (result != null) {
					// A non-OK errorcode toasts this server message if it is non-empty and shows
					// the empty-state view.
					errMsg = result.msg;
					if (AppConstants.defaultCode.equals(result.errorcode)) {
						// scrollView becomes visible only when stations arrive. An OK but empty
						// list shows noContentView instead and still counts as processed, so no
						// toast appears.
						if (result.endStationList != null && result.endStationList.size() > 0) {
							scrollView.setVisibility(View.VISIBLE);
							progressBar.setVisibility(View.GONE);
							List<DestStationDto> stations = result.endStationList;
							if (stations != null && stations.size() > 0) {
								hotLayout.setText(getString(R.string.all_stations));
								hotLayout.setVisibility(View.VISIBLE);
								EndStationAdapter adapter = new EndStationAdapter(EndStationAct.this, stations, false);
								hotGrid.setAdapter(adapter);
							}
						} else {
							progressBar.setVisibility(View.GONE);
							noContentView.setVisibility(View.VISIBLE);
						}
						processed = true;
					}
				}
				if (!processed) {
					if (!TextUtils.isEmpty(errMsg)) {
						DialogUtil.showToast(EndStationAct.this.activity, errMsg);
					}
					progressBar.setVisibility(View.GONE);
					noContentView.setVisibility(View.VISIBLE);
				}
			}
		});
		task.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Both grids hold an EndStationAdapter, so this cast covers taps on either.
		DestStationDto station = ((EndStationAdapter) parent.getAdapter()).getStation(position);
		if (station != null) {
			// 缓存出发站点编码
			station.startStationCode = TicketStore.getRecentStation(activity).stcode;
			// 缓存到达城市
			EndCity endCity = TicketStore.getEndCityForStation(activity);
			// The start code and city name stamped here are what the filter in onCreate matches
			// against later.
			if (endCity != null) {
				station.cityName = endCity.cityName;
			}
			// 缓存最近选择的目的地站点
			DataHub.getInstance();
			String json = DataHub.getPreferenceStore(activity).getJiangmenRecentEndStation();
			Logger.debug("", "@@...kyt..cacheJiangmenRecentSelectStation json = " + json);
			if (!TextUtils.isEmpty(json)) {
				final DestStationList result = JsonUtils.fromJson(json, DestStationList.class);
				// Non-empty JSON that yields no list writes nothing; only absent JSON starts a new
				// one-entry list.
				if (result != null) {
					List<DestStationDto> stations = result.endStationList;
					if (stations != null && stations.size() > 0) {
						for (int i = 0, length = stations.size(); i < length; i++) {
							// Removes the entry matching start code, city name and station code,
							// then moves the station to the front by reversing, appending and
							// reversing: stored [X, Y] with new Z becomes [Z, X, Y].
							if (stations.get(i).startStationCode.equals(station.startStationCode)
									&& stations.get(i).cityName.equals(station.cityName)
									&& stations.get(i).stationCode.equals(station.stationCode)) {
								stations.remove(i);
								break;
							}
						}
						Collections.reverse(stations);
						stations.add(station);
						Collections.reverse(stations);
						DestStationList tResult = new DestStationList();
						tResult.endStationList = stations;
						String tJson = JsonUtils.toJson(tResult);
						DataHub.getInstance();
						DataHub.getPreferenceStore(activity).setJiangmenRecentEndStation(tJson);
					}
				}
			} else {
				List<DestStationDto> stations = new ArrayList<DestStationDto>();
				stations.add(station);
				DestStationList tResult = new DestStationList();
				tResult.endStationList = stations;
				String tJson = JsonUtils.toJson(tResult);
				DataHub.getInstance();
				DataHub.getPreferenceStore(activity).setJiangmenRecentEndStation(tJson);
			}
		}
		// RESULT_OK is set even when getStation returned null, so EndCityAct closes as well.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the page under a fixed page id; onResume starts it again.
		AppSession.onPageEnd("0730020073");
	}

	@Override
	public void onResume() {
		super.onResume();
		AppSession.onPageStart();
	}
}
