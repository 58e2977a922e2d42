/*
 * Lets the user choose a departure city from two grids: recent cities, parsed from a JSON Province
 * in the preference store, and hot cities, taken from TicketStore or, when it has none, fetched
 * with ProvincesTask. Both grids use CityGridAdapter and report taps to onItemClick, which saves
 * the city through TicketStore and finishes with RESULT_OK and no Intent data. The back key and
 * the title-bar button both finish through goBack, which logs an analytics event first.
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
import com.dorrabex.ticket.R;
import com.dorrabex.ticket.common.AppConstants;
import com.dorrabex.ticket.data.DataHub;
import com.dorrabex.ticket.data.store.TicketStore;
import com.dorrabex.ticket.model.City;
import com.dorrabex.ticket.model.Province;
import com.dorrabex.ticket.model.ProvincesResult;
import com.dorrabex.ticket.task.Callback;
import com.dorrabex.ticket.task.ProvincesTask;
import com.dorrabex.ticket.util.DialogUtil;
import com.dorrabex.ticket.view.MyGridView;
import com.dorrabex.ticket.view.MyProgressBar;
import com.dorrabex.ticket.view.UnderlineLayout;

import java.util.ArrayList;
import java.util.List;

import us.melretix.bearing.BearingAgent;

public class StartCityAct extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private static final String TAG = StartCityAct.class.getSimpleName();
	
	Activity activity;
	
	private UnderlineLayout recentCitiesLayout;
	private MyGridView recentCitiesGrid;
	
	private UnderlineLayout hotCitiesLayout;
	private MyGridView hotCitiesGrid;
	
	MyProgressBar progressBar;
	TextView noContentText;
	ScrollView contentScroll;
	
	/**
	 * 显示热门出行城市
	 * @param cities
	 */
	final void showHotCities(List<City> cities) {
		// Reached either with TicketStore's list or with the first province's cities from
		// ProvincesTask; the hot header is made visible only once there is a list to show.
		hotCitiesLayout.setText(getString(R.string.hot_cities));
		hotCitiesLayout.setVisibility(View.VISIBLE);
		hotCitiesGrid.setAdapter(new CityGridAdapter(this, cities, false));
	}
	
	/**
	 * 记录返回事件并关闭Activity
	 */
	private void goBack() {
		BearingAgent.trackEvent(activity, "bccx_cfcs_fh_dd");
		
		finish();
	}
	
	@Override
	protected final void initViews() {
		super.initViews();
		
		leftLayout.setVisibility(View.VISIBLE);
		leftLayout.setOnClickListener(this);
		leftIcon.setVisibility(View.VISIBLE);
		leftTitle.setText("\u9009\u62e9\u51fa\u53d1\u57ce\u5e02");
	}
	
	@Override
	public void onBackPressed() {
		// The back key goes through goBack instead of super.onBackPressed, so it is logged the
		// same way as the title-bar button.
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
		setContentView(R.layout.start_city_act);
		super.onCreate(savedInstanceState);
		activity = this;
		
		progressBar = (MyProgressBar) findViewById(R.id.progressBar);
		noContentText = (TextView) findViewById(R.id.tv_noContent);
		contentScroll = (ScrollView) findViewById(R.id.sv_content);
		
		recentCitiesLayout = (UnderlineLayout) findViewById(R.id.ul_recent_cities);
		recentCitiesGrid = (MyGridView) findViewById(R.id.gv_recent_cities);
		
		hotCitiesLayout = (UnderlineLayout) findViewById(R.id.ul_hot_cities);
		hotCitiesGrid = (MyGridView) findViewById(R.id.gv_hot_cities);
		
		// Both grids share this listener; onItemClick relies on each of them holding a
		// CityGridAdapter.
		recentCitiesGrid.setOnItemClickListener(this);
		hotCitiesGrid.setOnItemClickListener(this);
		
		final Activity activity = this;
		
		boolean noContent = true;
		
		/* 显示最近出行的城市 */
		List<City> recentCities = new ArrayList<City>();
		
		// A blank string, a null parse or a Province without cities leaves recentCities as the
		// empty list, and the recent section stays hidden.
		final String recentCitiesJson = DataHub.getInstance().getPreferenceStore(activity).getRecentStartCities();
		if (!TextUtils.isEmpty(recentCitiesJson)) {
			final Province recentProvince = JsonUtils.fromJson(recentCitiesJson, Province.class);
			if (recentProvince != null && recentProvince.citys != null && recentProvince.citys.size() > 0) {
				recentCities = recentProvince.citys;
			}
		}
		
		if (recentCities != null && recentCities.size() > 0) {
			// At most eight recent cities are shown: with 11 stored, subList(0, 8) keeps indexes 0
			// to 7.
			if (recentCities.size() >= 8) {
				recentCities = recentCities.subList(0, 8);
			}
			recentCitiesGrid.setAdapter(new CityGridAdapter(this, recentCities, true));
			noContent = false;
		} else {
			
			noContent = true;
		}
		
		if (!noContent) {
			recentCitiesLayout.setText(getString(R.string.recent_select_cities));
			recentCitiesLayout.setVisibility(View.VISIBLE);
		}
		
		/* 显示热门城市 */
		final List<City> cities = TicketStore.getAllCities(activity);
		
		// A non-empty list from TicketStore is shown at once with no task; only a null or empty
		// list starts ProvincesTask.
		if (cities != null && !cities.isEmpty()) {
			
			/* 显示服务 */
			contentScroll.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			
			showHotCities(cities);
		} else {
			
			final ProvincesTask task = new ProvincesTask(this);
			task.setCallback(new Callback() {
				
				@Override
				public void onStart() {
					/* 显示进度 */
					progressBar.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onResult(Object obj) {
					final ProvincesResult result = (ProvincesResult) obj;
					// Success needs a non-null result whose errorcode equals
					// AppConstants.defaultCode. The message starts as the generic load-failed text
					// and becomes result.msg once any result arrives, so a null result toasts the
					// generic text and a failed one toasts its own msg.
					String msg = getString(R.string.load_info_failed);
					boolean isSuccess = false;
					if (result != null) {
						msg = result.msg;
						if (AppConstants.defaultCode.equals(result.errorcode)) {
							isSuccess = true;
							
							if (result.provs != null && result.provs.size() > 0) {
								/* 有服务 */
								contentScroll.setVisibility(View.VISIBLE);
								progressBar.setVisibility(View.GONE);
								
								/* 只取第一个省份的热门城市 */
								final List<City> citys = result.provs.get(0).citys;
								
								// Only the first province's cities are used; if that list is empty
								// the scroll view is still shown, with the hot header left hidden.
								if (citys != null && citys.size() > 0) {
									showHotCities(citys);
								}
							} else {
								/* 没有服务 */
								progressBar.setVisibility(View.GONE);
								// A successful reply with no provinces shows the no-content text
								// without any toast.
								noContentText.setVisibility(View.VISIBLE);
							}
						}
					}
					
					// Covers both a null result and a non-default errorcode; an empty msg skips
					// the toast, but the no-content text is still shown.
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
		// The tapped city is stored as recent and the result Intent is null, so RESULT_OK is the
		// only signal and the choice itself travels through TicketStore.
		City recentCity = ((CityGridAdapter) parent.getAdapter()).getCity(position);
		TicketStore.saveRecentCity(activity, recentCity);
		setResult(RESULT_OK, null);
		finish();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		BearingAgent.onPagePause(this);
		// Closes the event begun in onResume, so each period the screen is visible is timed as one
		// event.
		BearingAgent.endEvent(activity, "bccx_cfcs_cfcs_jm");
		AppSession.onPageEnd("0730020075");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		BearingAgent.onPageResume(this);
		BearingAgent.beginEvent("bccx_cfcs_cfcs_jm");
		AppSession.onPageStart();
	}
	
}
