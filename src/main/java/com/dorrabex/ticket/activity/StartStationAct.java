/*
 * Lets the user choose a departure station for the city that TicketStore holds as recent. The
 * recent grid is filled from a JSON StationsResult in the preference store, keeping only that
 * city's stations, up to eight. The full list comes from the memory cache keyed by city id or,
 * failing that, from StationsTask. showStations then lays it out: one city id splits stations by
 * spcode into two grids, and any other city uses one grid. withAllOption may prepend an
 * all-stations entry with stcode "0000". A tap saves the station through TicketStore and finishes
 * with RESULT_OK.
 */
package com.dorrabex.ticket.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mellerex.analytics.session.AppSession;
import com.mellerex.json.JsonUtils;
import com.dorrabex.ticket.R;
import com.dorrabex.ticket.common.AppConstants;
import com.dorrabex.ticket.data.DataHub;
import com.dorrabex.ticket.data.store.TicketStore;
import com.dorrabex.ticket.model.City;
import com.dorrabex.ticket.model.Station;
import com.dorrabex.ticket.model.StationsResult;
import com.dorrabex.ticket.task.Callback;
import com.dorrabex.ticket.task.StationsTask;
import com.dorrabex.ticket.util.DialogUtil;
import com.dorrabex.ticket.view.MyGridView;
import com.dorrabex.ticket.view.MyProgressBar;
import com.dorrabex.ticket.view.UnderlineLayout;

import java.util.ArrayList;
import java.util.List;

import us.melretix.bearing.BearingAgent;

public class StartStationAct extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = StartStationAct.class.getSimpleName();

	Activity activity;

	private UnderlineLayout recentStationsLayout;
	private MyGridView recentStationsGrid;

	private UnderlineLayout customerServiceLayout;
	private MyGridView customerServiceGrid;

	private UnderlineLayout ticketOfficeLayout;
	private MyGridView ticketOfficeGrid;

	MyProgressBar progressBar;
	TextView noContentText;
	ScrollView contentScroll;

	/**
	 * 增加“全部站点”选项
	 * @param stations
	 * @param optionName
	 * @return
	 */
	private List<Station> withAllOption(List<Station> stations, String optionName) {
		// A null or empty input returns a new empty list, so callers always get a non-null list,
		// and no option is added when there is no first station to copy.
		if (stations == null || stations.isEmpty()) {
			stations = new ArrayList<Station>();
			return stations;
		}
		final City recentCity = TicketStore.getRecentCity(activity);
		// The option is added only when the recent city's allflag is exactly "1"; any other value,
		// or no recent city, returns the list unchanged.
		if (recentCity != null && !TextUtils.isEmpty(recentCity.allflag) && "1".equals(recentCity.allflag)) {
			// The option is a clone of the first station with only its name and code replaced.
			// Example: [A(101), B(102)] becomes [option(0000), A, B].
			final Station firstStationClone = stations.get(0).clone();
			firstStationClone.stname = optionName;
			firstStationClone.stcode = "0000";
			boolean existStationAllOption = false;
			// The list is changed in place, so this scan keeps a second "0000" entry out when the
			// same list passes through here again.
			for (Station check : stations) {
				if ("0000".equals(check.stcode)) {
					existStationAllOption = true;
					break;
				}
			}

			if (!existStationAllOption) {
				stations.add(0, firstStationClone);
			}
			return stations;
		} else {
			return stations;
		}
	}

	/**
	 * 显示最终的站点信息
	 * @param stations
	 */
	final void showStations(List<Station> stations) {

		final City recentCity = TicketStore.getRecentCity(activity);
		// For this one city id, stations are split into two grids by case-insensitive spcode
		// match, so "SP002" also lands in the first grid. Stations matching neither code are not
		// shown. Every other city gets a single grid, and the second header stays hidden.
		if (recentCity != null && "270002".equals(recentCity.cityid)) {

			final List<Station> allKehuozhongxin = new ArrayList<Station>(1);
			final List<Station> allPiaolian = new ArrayList<Station>(1);

			for (Station station: stations) {
				if ("sp002".equalsIgnoreCase(station.spcode)) {
					allKehuozhongxin.add(station);
				} else if ("sp010".equalsIgnoreCase(station.spcode)) {
					allPiaolian.add(station);
				}
			}

			final String allStationsName = getString(R.string.label_all_station);
			/* 客货中心 */
			customerServiceLayout.setText(getString(R.string.kehuozhongxin_stations));
			customerServiceLayout.setVisibility(View.VISIBLE);
			// Each split list gets its own option, named by the all-stations label plus a suffix.
			// These lists are new, so the option never lands in the list passed to showStations.
			customerServiceGrid.setAdapter(new StationGridAdapter(this,
					withAllOption(allKehuozhongxin, allStationsName + "\uFF08客\uFF09"), false));
			/* 票联 */
			ticketOfficeLayout.setText(getString(R.string.piaolian_stations));
			ticketOfficeLayout.setVisibility(View.VISIBLE);
			ticketOfficeGrid.setAdapter(new StationGridAdapter(this,
					withAllOption(allPiaolian, allStationsName+"\uFF08票）"), false));

		} else {
			final String allStationsName = getString(R.string.label_all_station);
			customerServiceLayout.setText(getString(R.string.all_stations));
			customerServiceLayout.setVisibility(View.VISIBLE);
			// Here withAllOption is given the input list itself, so any option it adds changes
			// that list.
			customerServiceGrid.setAdapter(new StationGridAdapter(this, withAllOption(stations, allStationsName), false));
		}
	}

	/**
	 * 记录返回事件并关闭Activity
	 */
	private void goBack() {
		BearingAgent.trackEvent(activity, "bccx_cfzd_fh_dd");

		finish();
	}

	@Override
	protected final void initViews() {
		super.initViews();

		leftLayout.setVisibility(View.VISIBLE);
		leftLayout.setOnClickListener(this);
		leftIcon.setVisibility(View.VISIBLE);
		leftTitle.setText("\u9009\u62e9\u51fa\u53d1\u7ad9\u70b9");
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_left:
			goBack();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.start_station_act);
		super.onCreate(savedInstanceState);
		activity = this;

		progressBar = (MyProgressBar) findViewById(R.id.progressBar);
		noContentText = (TextView) findViewById(R.id.tv_noContent);
		contentScroll = (ScrollView) findViewById(R.id.sv_content);

		recentStationsLayout = (UnderlineLayout) findViewById(R.id.ul_recent_station);
		recentStationsGrid = (MyGridView) findViewById(R.id.gv_recent_station);

		customerServiceLayout = (UnderlineLayout) findViewById(R.id.ul_1);
		customerServiceGrid = (MyGridView) findViewById(R.id.gv_1);

		ticketOfficeLayout = (UnderlineLayout) findViewById(R.id.ul_2);
		ticketOfficeGrid = (MyGridView) findViewById(R.id.gv_2);

		// All three grids share one listener, and onItemClick relies on each of them holding a
		// StationGridAdapter.
		recentStationsGrid.setOnItemClickListener(this);
		customerServiceGrid.setOnItemClickListener(this);
		ticketOfficeGrid.setOnItemClickListener(this);

		final Activity activity = this;

		boolean noContent = true;
		
		/* 显示最近出行的站点 */

		final City city = TicketStore.getRecentCity(activity);
		
		List<Station> recentStations = new ArrayList<Station>();
		
		// Stored recent stations are parsed as a StationsResult; a blank string, a null parse or a
		// null station list leaves recentStations empty.
		final String recentStationsJson = DataHub.getInstance().getPreferenceStore(activity).getRecentStartStation();
		if (!TextUtils.isEmpty(recentStationsJson)) {
			final StationsResult recentStationResult = JsonUtils.fromJson(
					recentStationsJson, StationsResult.class);
			if (recentStationResult != null) {
				final List<Station> recentStationList = recentStationResult.stations;
				if (recentStationList != null && recentStationList.size() > 0) {
					final int size = recentStationList.size();
					for (int i = 0; i < size; i++) {
						final Station recentStation = recentStationList.get(i);
						// The stored list may hold stations of several cities, and only those
						// whose cityid equals the recent city's id are kept. With no recent city,
						// or a null id, nothing matches.
						if (city != null && city.cityid != null
								&& city.cityid.equals(recentStation.cityid)) {
							recentStations.add(recentStation);
						}
					}
				}
			}
		}
		
		if (recentStations.size() > 0) {
			// Capped at eight: with 10 matches, only the first eight in stored order are shown.
			if (recentStations.size() >= 8) {
				recentStations = recentStations.subList(0, 8);
			}
			recentStationsGrid.setAdapter(new StationGridAdapter(this, recentStations, true));
			noContent = false;
		} else {

			noContent = true;
		}

		if (!noContent) {
			recentStationsLayout.setText(getString(R.string.recent_select_stations));
			recentStationsLayout.setVisibility(View.VISIBLE);
		}

		/* 显示所有站点，需要区分客货中心和票联 */

		final City recentCity = TicketStore.getRecentCity(this.activity);

		// Without a recent city id there is no cache key or task argument, so the method stops
		// here. The recent grid may already be filled, but the station sections keep their layout
		// state.
		if (recentCity == null || TextUtils.isEmpty(recentCity.cityid)) {
			return;
		}

		// The cache holds the station list as an untyped value keyed by city id, hence the cast; a
		// non-empty hit skips StationsTask entirely.
		final List<Station> stations = (List<Station>) DataHub.getInstance().getMemoryCache().get(recentCity.cityid);

		if (stations != null && !stations.isEmpty()) {

			/* 显示服务 */
			contentScroll.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);

			showStations(stations);
		} else {

			final StationsTask task = new StationsTask(this.activity, recentCity.cityid, false);
			task.setCallback(new Callback() {

				@Override
				public void onStart() {
					/* 显示进度 */
					progressBar.setVisibility(View.VISIBLE);
				}

				@Override
				public void onResult(Object obj) {
					final StationsResult result = (StationsResult) obj;
					// Success needs a non-null result whose errorcode equals
					// AppConstants.defaultCode. A null result toasts the generic load-failed text,
					// a failed one toasts its own msg if non-empty, and a successful but empty
					// list shows the no-content text without a toast.
					String msg = getString(R.string.load_info_failed);
					boolean isSuccess = false;
					if (result != null) {
						msg = result.msg;
						if (AppConstants.defaultCode.equals(result.errorcode)) {
							isSuccess = true;

							if (result.stations != null && result.stations.size() > 0) {
								/* 有服务 */
								contentScroll.setVisibility(View.VISIBLE);
								progressBar.setVisibility(View.GONE);

								final List<Station> stations = result.stations;

								if (stations != null && stations.size() > 0) {
									showStations(stations);
								}
							} else {
								/* 没有服务 */
								progressBar.setVisibility(View.GONE);
								noContentText.setVisibility(View.VISIBLE);
							}
						}
					}

					if (!isSuccess) {
						/* 没有数据 */
						if (!TextUtils.isEmpty(msg)) {
							DialogUtil.showToast(activity, msg);
						}
						progressBar.setVisibility(View.GONE);
						noContentText.setVisibility(View.VISIBLE);
					}
				}
			});
			task.execute();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View clickedView,
	                        int position, long id) {
		// position indexes the adapter of whichever grid was tapped, so the "0000" option can be
		// picked and saved like any real station. The result Intent is null, so only TicketStore
		// carries the choice.
		Station station = ((StationGridAdapter) parent.getAdapter())
				.getStation(position);

		Log.e(TAG ,"@@...qrv...onItemClick spcode = " + station.spcode);

		TicketStore.saveRecentStation(activity, station);

		setResult(RESULT_OK, null);
		finish();
	}

	@Override
	public void onPause() {
		super.onPause();
		BearingAgent.onPagePause(this);
		// Closes the event begun in onResume, so each visible period of the screen is timed as one
		// event.
		BearingAgent.endEvent(activity, "bccx_cfzd_cfzd_jm");
		AppSession.onPageEnd("0730020072");
	}

	@Override
	public void onResume() {
		super.onResume();
		BearingAgent.onPageResume(this);
		BearingAgent.beginEvent("bccx_cfzd_cfzd_jm");
		AppSession.onPageStart();
	}

}
