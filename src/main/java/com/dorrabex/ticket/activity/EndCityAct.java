/*
 * Lets the user pick a destination city in one of two modes, chosen by TicketStore.isSpecialCity.
 * In special-city mode it shows recent cities for the current start station and the cities from
 * QryEndStationTask. A tapped city is saved to a per-start-station recent list, and EndStationAct
 * opens with request code 1. Otherwise it shows an indexed list of recent, hot and database
 * cities, or a database search while text is typed, and saves the chosen or typed name as the
 * recent end city. The static pageName links analytics events across onResume, onPause and the
 * search watcher.
 */
package com.dorrabex.ticket.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.mellerex.json.JsonUtils;
import com.mellerex.log.Logger;
import com.dorrabex.ticket.R;
import com.dorrabex.ticket.common.AppConstants;
import com.dorrabex.ticket.data.DataHub;
import com.dorrabex.ticket.data.db.TicketDbHelper;
import com.dorrabex.ticket.data.store.TicketStore;
import com.dorrabex.ticket.model.EndCitiesResult;
import com.dorrabex.ticket.model.EndCity;
import com.dorrabex.ticket.model.ProvinceResult;
import com.dorrabex.ticket.model.QryEndStationResult;
import com.dorrabex.ticket.model.Station;
import com.dorrabex.ticket.task.Callback;
import com.dorrabex.ticket.task.InitCityTask;
import com.dorrabex.ticket.task.QryEndStationTask;
import com.dorrabex.ticket.util.DialogUtil;
import com.dorrabex.ticket.view.MyGridView;
import com.dorrabex.ticket.view.UnderlineLayout;
import com.dorrabex.ticket.view.indexListView.IndexListAdapter;
import com.dorrabex.ticket.view.indexListView.IndexListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import us.melretix.bearing.BearingAgent;

/**
 * 选择到达城市的页面
 */
public class EndCityAct extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private static final String TAG = EndCityAct.class.getSimpleName();

	/**
	 * Set to this in onCreate and used as the Context for stores, tasks, toasts and analytics.
	 */
	Activity activity;
	IndexListView indexList;
	private LinearLayout contentLayout;
	// 江门特有
	private ScrollView scrollView;
	/**
	 * These views, with scrollView, are filled only in special-city mode: the recent pair by
	 * loadRecentCities and the hot pair by the QryEndStationTask callback.
	 */
	private UnderlineLayout recentLayout;
	private MyGridView recentGrid;
	UnderlineLayout hotLayout;
	MyGridView hotGrid;
	private EditText searchEdit;
	ListView searchList;
	/**
	 * Created on the first non-empty search, then reused with only its city list swapped.
	 */
	SearchCityAdapter cityAdapter;
	private Button doneButton;

	// 页面键值
	private static String pageName = null;

	/**
	 * pageName is static, so it outlives this instance and onResume restarts whichever event was
	 * current at the last pause. This begins the event before storing the key, so reportCurrentPage
	 * later ends that same event.
	 */
	final void setPageName(String key) {
		BearingAgent.beginEvent(key);
		pageName = key;
	}

	// 显示城市列表，包括最近选择的城市（如果有）、热门城市以及DB查询出的城市
	final void showCityList() {
		// Builds one list in a fixed order: up to 8 recent cities, then every hot city from
		// resources, then all database cities. The same list feeds both the index view and its
		// adapter.
		List<EndCity> cities = new ArrayList<EndCity>();
		List<EndCity> recentCities = new ArrayList<EndCity>();
		// 加载最近选择的城市
		List<EndCity> recentEndCities = new ArrayList<EndCity>();
		DataHub.getInstance();
		String json = DataHub.getPreferenceStore(activity).getRecentEndCities();
		if (!TextUtils.isEmpty(json)) {
			final EndCitiesResult result = JsonUtils.fromJson(json, EndCitiesResult.class);
			// An unparsable, null or empty result leaves recentEndCities as the empty list created
			// above.
			if (result != null && result.endCities != null && result.endCities.size() > 0)
				recentEndCities = result.endCities;
		}
		// 取前8个
		recentCities
				.addAll(recentEndCities != null && recentEndCities.size() > 0 ? (recentEndCities
						.size() >= 8 ? recentEndCities.subList(0, 8) : recentEndCities)
						: recentEndCities);
		// recentCities holds at most 8 entries here: a stored list of 12 gives its first 8, a list
		// of 5 gives all 5.
		cities.addAll(recentCities);
		// 加载热门城市
		cities.addAll(getHotCities());
		// 加载DB中的城市
		DataHub.getInstance();
		DataHub.getDatabase(this.activity);
		List<EndCity> dbCities = TicketDbHelper.getDbManager().getAllCities();
		cities.addAll(dbCities);

		// Both containers are shown here, so the list appears whether this runs straight from
		// onCreate or from the InitCityTask callback.
		contentLayout.setVisibility(View.VISIBLE);
		indexList.setVisibility(View.VISIBLE);
		indexList.setCities(cities);
		IndexListAdapter adapter = new IndexListAdapter(this.activity, cities);
		indexList.setAdapter(adapter);
	}

	// 获得热门城市
	private List<EndCity> getHotCities() {
		// Each hot entry carries the R.string.hot text in cityPinyin instead of a spelling, so all
		// hot cities share one label in the combined list.
		String[] hotCities = getResources().getStringArray(R.array.hot_cities);
		int length = hotCities.length;
		List<EndCity> cities = new ArrayList<EndCity>();
		for (int i = 0; i < length; i++) {
			EndCity c = new EndCity();
			c.cityName = hotCities[i];
			c.cityPinyin = getString(R.string.hot);
			cities.add(c);
		}
		return cities;
	}

	// 退出页面
	private void exitPage() {
		// The tracked event depends on whether search results or the plain city list are showing.
		if (searchList.getVisibility() == View.VISIBLE) {
			BearingAgent.trackEvent(activity, "bccx_ssjg_fh_dd");
		} else {
			BearingAgent.trackEvent(activity, "bccx_ddcs_fh_dd");
		}
		// Only special-city mode reports RESULT_OK. In the other mode the caller gets the Activity
		// default unless a result was set earlier.
		if (TicketStore.isSpecialCity(activity)) {
			setResult(RESULT_OK);
		}
		finish();
	}

	// 加载最近选择的城市
	private void loadRecentCities() {
		// 获取当前已经选择的出发站点
		Station startStation = TicketStore.getRecentStation(activity);
		// Keeps only stored entries whose startStationCode equals the current start station's
		// stcode, in stored order. With no start station, nothing is kept.
		List<EndCity> recentEndCities = new ArrayList<EndCity>();
		// 加载最近选择的城市
		DataHub.getInstance();
		String json = DataHub.getPreferenceStore(activity).getJiangmenRecentEndCities();
		Logger.debug("", "@@...kyt..getJiangmenRecentSelectEndCities json = " + json);
		if (!TextUtils.isEmpty(json)) {
			final EndCitiesResult result = JsonUtils.fromJson(json, EndCitiesResult.class);
			if (result != null && result.endCities != null && result.endCities.size() > 0) {
				for (int i = 0, length = result.endCities.size(); i < length; i++) {
					final EndCity c = result.endCities.get(i);
					if (startStation != null && c.startStationCode.equals(startStation.stcode)) {
						recentEndCities.add(c);
					}
				}
			}
		}
		// 只取前8个
		recentEndCities = (recentEndCities != null && recentEndCities.size() > 0
				&& recentEndCities.size() >= 8 ? recentEndCities.subList(0, 8)
				: recentEndCities);
		// The cap keeps the newest 8 because onItemClick stores newest first. The section is only
		// shown when something matched; otherwise its visibility is left as it was.
		if (recentEndCities != null && recentEndCities.size() > 0) {
			recentLayout.setVisibility(View.VISIBLE);
			recentLayout.setText(getString(R.string.recent_select_cities));
			recentGrid.setVisibility(View.VISIBLE);
			EndCityAdapter adapter = new EndCityAdapter(this, recentEndCities, true);
			recentGrid.setAdapter(adapter);
			recentGrid.setOnItemClickListener(this);
		}
	}

	/**
	 * 结束当前页面键值对应的事件
	 */
	final void reportCurrentPage() {
		// Does nothing until a key is set, such as before onCreate first assigns pageName.
		if (!TextUtils.isEmpty(pageName)) {
			BearingAgent.endEvent(activity, pageName);
		}
	}

	@Override
	protected final void initViews() {
		super.initViews();
		leftLayout.setVisibility(View.VISIBLE);
		leftLayout.setOnClickListener(this);
		leftIcon.setVisibility(View.VISIBLE);
		leftTitle.setText("选择到达城市");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.debug(TAG, "@@...kyt...onActivityResult");
		// A non-OK result, such as a back press in EndStationAct, keeps this page open. The recent
		// grid is rebuilt because onItemClick saved the tapped city before opening that page.
		if (resultCode != RESULT_OK) {
			// 重新加载最近选择的城市
			loadRecentCities();
			return;
		}
		switch (requestCode) {
			// Request code 1 is the EndStationAct launch in onItemClick; its OK result is passed
			// on and this page closes too.
			case 1:
				try {
					setResult(RESULT_OK);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}

	@Override
	public void onBackPressed() {
		exitPage();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 返回
			case R.id.ll_left:
				exitPage();
				break;
			// 确定
			case R.id.btn_done:
				// The typed name is accepted even if it matches no database city. It is saved with
				// the R.string.recent label, like a tapped search result.
				final String cityName = searchEdit.getText().toString();
				if (TextUtils.isEmpty(cityName)) {
					DialogUtil.showToast(activity, "请输入城市名！");
					return;
				}
				EndCity endCity = new EndCity();
				endCity.cityName = cityName;
				endCity.cityPinyin = getString(R.string.recent);
				TicketStore.saveRecentEndCity(activity, endCity);
				setResult(RESULT_OK);
				activity.finish();
				BearingAgent.trackEvent(activity, "bccx_ssjg_ss_dd");
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.end_city_act);
		super.onCreate(savedInstanceState);
		activity = this;
		contentLayout = (LinearLayout) findViewById(R.id.ll_content);
		searchList = (ListView) findViewById(R.id.list_search);
		searchEdit = (EditText) findViewById(R.id.et_search);
		doneButton = (Button) findViewById(R.id.btn_done);
		indexList = (IndexListView) findViewById(R.id.list);

		// 江门特有
		scrollView = (ScrollView) findViewById(R.id.sv_jiangmen_content);
		recentLayout = (UnderlineLayout) findViewById(R.id.ul_recent_station);
		recentGrid = (MyGridView) findViewById(R.id.gv_recent_station);
		hotLayout = (UnderlineLayout) findViewById(R.id.ul_1);
		hotGrid = (MyGridView) findViewById(R.id.gv_1);

		// The watcher and done button work in both modes. The pageName assignment below begins no
		// event; onResume passes it to setPageName, which does.
		searchEdit.addTextChangedListener(textWatcher);
		doneButton.setOnClickListener(this);

		// 初始化页面键值
		pageName = "bccx_ddcs_ddcs_jm";

		// 加载城市列表
		if (TicketStore.isSpecialCity(activity)) {
			scrollView.setVisibility(View.VISIBLE);
			// 加载最近选择的城市
			loadRecentCities();
			// 获取出发站名
			Station startStation = TicketStore.getRecentStation(activity);
			// Without a start station, the toast shows and no query runs. The recent section is
			// then empty too, since loadRecentCities keeps nothing without a start station.
			if (startStation == null) {
				DialogUtil.showToast(activity, "出发站点为空！");
				return;
			}
			QryEndStationTask task = new QryEndStationTask(activity);
			task.setCallback(new Callback() {
				@Override
				public void onStart() {

				}

				@Override
				public void onResult(Object data) {
					QryEndStationResult result = (QryEndStationResult) data;
					// errMsg is replaced by the server message whenever a result arrives. A toast
					// appears only when no result came or its errorcode differs from
					// AppConstants.defaultCode, and only for a non-empty message.
					String errMsg = getString(R.string.load_info_failed);
					boolean processed = false;
					if (result != null) {
						errMsg = result.msg;
						if (AppConstants.defaultCode.equals(result.errorcode)) {
							List<ProvinceResult> provinceList = result.provinceList;
							if (provinceList != null && provinceList.size() > 0) {
								// Only the first province's cities are shown, under a fixed
								// heading. An empty province list still counts as processed, so no
								// toast appears.
								List<EndCity> cities = provinceList.get(0).cityList;
								if (cities != null && cities.size() > 0) {
									// 显示广东省所有城市
									hotLayout.setVisibility(View.VISIBLE);
									hotLayout.setText("广东省");
									hotGrid.setVisibility(View.VISIBLE);
									EndCityAdapter adapter = new EndCityAdapter(EndCityAct.this, cities, false);
									hotGrid.setAdapter(adapter);
									hotGrid.setOnItemClickListener(EndCityAct.this);
								}
							}
							processed = true;
						}
					}
					if (!processed) {
						if (!TextUtils.isEmpty(errMsg)) {
							DialogUtil.showToast(EndCityAct.this.activity, errMsg);
						}
					}
				}
			});
			task.execute();
		} else {
			// Normal mode shows the list at once if the database already has cities; otherwise
			// InitCityTask runs first.
			DataHub.getInstance();
			DataHub.getDatabase(activity);
			List<EndCity> dbCities = TicketDbHelper.getDbManager().getAllCities();
			boolean processed = false;
			if (dbCities != null && dbCities.size() > 0) {
				processed = true;
				showCityList();
			}

			if (!processed) {
				InitCityTask task = new InitCityTask(activity);
				task.setCallback(new Callback() {
					@Override
					public void onStart() {

					}

					@Override
					public void onResult(Object data) {
						// The task's data is ignored and the list is rebuilt from the database, so
						// an empty database still yields recent and hot cities.
						showCityList();
					}
				});
				task.execute();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter type tells the modes apart: EndCityAdapter backs the special-city grids,
		// SearchCityAdapter the normal-mode search list.
		if (parent.getAdapter() instanceof EndCityAdapter) {
			// 江门特有
			EndCity city = ((EndCityAdapter) parent.getAdapter()).getCity(position);
			if (city != null) {
				// 缓存出发站点编码
				city.startStationCode = TicketStore.getRecentStation(activity).stcode;
				// 缓存最近选择的城市
				DataHub.getInstance();
				// Removes any entry with the same startStationCode and cityName, then puts the
				// city first. Example: stored [A, B, C] with B tapped becomes [A, C], reversed [C,
				// A], append B gives [C, A, B], and reversed again gives [B, A, C].
				String json = DataHub.getPreferenceStore(activity).getJiangmenRecentEndCities();
				// Non-empty JSON that yields no list writes nothing; only absent JSON starts a new
				// one-entry list.
				if (!TextUtils.isEmpty(json)) {
					final EndCitiesResult result = JsonUtils.fromJson(json, EndCitiesResult.class);
					if (result != null && result.endCities != null && result.endCities.size() > 0) {
						List<EndCity> cacheCities = result.endCities;
						for (int i = 0, length = cacheCities.size(); i < length; i++) {
							if (cacheCities.get(i).startStationCode.equals(city.startStationCode)
									&& cacheCities.get(i).cityName.equals(city.cityName)) {
								cacheCities.remove(i);
								break;
							}
						}
						Collections.reverse(cacheCities);
						cacheCities.add(city);
						Collections.reverse(cacheCities);
						EndCitiesResult tResult = new EndCitiesResult();
						tResult.endCities = cacheCities;
						String tJson = JsonUtils.toJson(tResult);
						DataHub.getInstance();
						DataHub.getPreferenceStore(activity).setJiangmenRecentEndCities(tJson);
					}
				} else {
					List<EndCity> tCities = new ArrayList<EndCity>();
					tCities.add(city);
					EndCitiesResult tResult = new EndCitiesResult();
					tResult.endCities = tCities;
					String tJson = JsonUtils.toJson(tResult);
					DataHub.getInstance();
					DataHub.getPreferenceStore(activity).setJiangmenRecentEndCities(tJson);
				}
			}
			// 进入选择站点页面
			Intent intent = new Intent(activity, EndStationAct.class);
			// EndStationAct opens even when getCity returned null; its answer arrives in
			// onActivityResult under request code 1.
			startActivityForResult(intent, 1);
		} else if (parent.getAdapter() instanceof SearchCityAdapter) {
			// 以下是传统逻辑
			EndCity city = ((SearchCityAdapter) parent.getAdapter()).getCity(position);
			if (city != null) {
				// Only the name and the R.string.recent label are saved from the search result.
				EndCity endCity = new EndCity();
				endCity.cityName = city.cityName;
				endCity.cityPinyin = getString(R.string.recent);
				TicketStore.saveRecentEndCity(activity, endCity);
				setResult(RESULT_OK);
				activity.finish();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The event ends here but its key stays in the static pageName for onResume to begin
		// again.
		BearingAgent.onPagePause(this);
		reportCurrentPage();
	}

	@Override
	public void onResume() {
		super.onResume();
		BearingAgent.onPageResume(this);
		// On the first resume, this begins the key assigned in onCreate.
		setPageName(pageName);
	}

	/**
	 * Runs on every text change. Non-empty text searches the database and replaces the index list
	 * with results; cleared text restores the index list. In both branches the current event ends
	 * before the other begins, so events never overlap.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String txt = s.toString();
			Logger.debug(TAG, "@@...kyt..afterTextChanged txt = " + txt);
			if (!TextUtils.isEmpty(txt)) {
				indexList.setVisibility(View.GONE);
				searchList.setVisibility(View.VISIBLE);
				DataHub.getInstance();
				DataHub.getDatabase(activity);
				ArrayList<EndCity> cities = TicketDbHelper.getDbManager().searchCities(txt);
				if (cityAdapter == null) {
					cityAdapter = new SearchCityAdapter(EndCityAct.this, cities);
				} else {
					cityAdapter.setCities(cities);
				}
				searchList.setAdapter(cityAdapter);
				searchList.setOnItemClickListener(EndCityAct.this);

				// 结束上一个事件
				reportCurrentPage();
				// 设置当前事件
				setPageName("bccx_ssjg_ssjg_jm");
			} else {
				indexList.setVisibility(View.VISIBLE);
				searchList.setVisibility(View.GONE);

				// 结束上一个事件
				reportCurrentPage();
				// 设置当前事件
				setPageName("bccx_ddcs_ddcs_jm");
			}
		}
	};
}
