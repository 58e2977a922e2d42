/*
 * Shows the list of schemes for one day, lets the user step one day back or forward inside a
 * presale window, and opens a detail screen for the scheme that is tapped. selectDate stays as
 * received while dayOffset moves, so every date that is displayed, queried, attached to a scheme
 * or returned is selectDate plus dayOffset. onCreate binds the views, picks a default startTime
 * and calls queryScheme. The query callback filters today's schemes by time and fills either a
 * grouped ExpandableListView or a flat ListView. The two click listeners build the detail intent,
 * and returnResult sends the browsed date back when the screen is left.
 */
package com.dorrabex.ticket.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellerex.analytics.session.AppSession;
import com.dorrabex.ticket.R;
import com.dorrabex.ticket.adapter.SchemeAdapter;
import com.dorrabex.ticket.common.AppConstants;
import com.dorrabex.ticket.common.IntentKeys;
import com.dorrabex.ticket.data.store.TicketStore;
import com.dorrabex.ticket.model.City;
import com.dorrabex.ticket.model.DestStationDto;
import com.dorrabex.ticket.model.EndCity;
import com.dorrabex.ticket.model.Scheme;
import com.dorrabex.ticket.model.SchemeListResult;
import com.dorrabex.ticket.model.Station;
import com.dorrabex.ticket.task.Callback;
import com.dorrabex.ticket.task.SchemeListTask;
import com.dorrabex.ticket.util.DateUtil;
import com.dorrabex.ticket.util.DensityUtil;
import com.dorrabex.ticket.util.DialogUtil;
import com.dorrabex.ticket.view.CornerView;
import com.dorrabex.ticket.view.GrayDividerLine;
import com.dorrabex.ticket.view.MyProgressBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import us.melretix.bearing.BearingAgent;

public class SchemeListAct extends BaseActivity implements View.OnClickListener {

	static final String TAG = SchemeListAct.class.getSimpleName();
	String selectDate;  // 天数选择的起点
	int dayOffset = 0;  // 天数偏移值
	/**
	 * Earliest departure time as HH:mm, used both as a query argument and to filter today's
	 * schemes; an empty value means the whole day, and today's list is then filtered against the
	 * current presale start time instead.
	 */
	String startTime = "";

	/**
	 * Only one adapter is built per result: groupAdapter when the recent station code equals
	 * "0000", flatAdapter otherwise.
	 */
	SchemeAdapter groupAdapter;
	SchemeListAdapter flatAdapter;

	private CornerView startStationView;
	private CornerView startTimeView;
	TextView depotView;
	TextView departAreaView;
	private TextView prevDayView; // 前一天
	private TextView centerDateView; // 当前日期
	private TextView nextDayView; // 后一天
	Activity activity;

	TextView noContentView;  // 暂无内容
	LinearLayout noContentLayout;
	MyProgressBar progressBar;
	LinearLayout listLayout;
	ExpandableListView expandList;
	ListView schemeList;
	GrayDividerLine bottomLine;
	RelativeLayout bottomLayout;
	
	/**
	 * compare datetime, whether date1 after date2
	 * @param date1 yyyyMMdd HH:mm
	 * @param date2 yyyyMMdd HH:mm
	 * @return true if date1 is after date2
	 */
	static boolean isAfterTime(String date1, String date2) {
		
		// Both arguments must be in yyyyMMdd HH:mm form; if either fails to parse, its stack trace
		// is printed and that side falls back to the moment of the call. The comparison is strict,
		// so two equal times such as 09:30 and 09:30 give false.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HH:mm");
		
		// date1
		Date mdate1 = new Date();
		try {
			mdate1 = format.parse(date1);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(mdate1);
		
		// date2
		Date mdate2 = new Date();
		try {
			mdate2 = format.parse(date2);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(mdate2);
		
		return cal1.after(cal2);
	}

	/**
	 * The query in progress; queryScheme cancels it before starting each new one, so the station,
	 * time and day buttons do not stack requests from this screen.
	 */
	private SchemeListTask queryTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 设置内容
		setContentView(R.layout.scheme_list_act);

		super.onCreate(savedInstanceState);

		// 0. 绑定控件
		activity = this;
		startStationView = (CornerView) this.findViewById(R.id.cv_start_station);
		startTimeView = (CornerView) this.findViewById(R.id.cv_start_time);
		departAreaView = (TextView) findViewById(R.id.child3);
		depotView = (TextView) findViewById(R.id.child4);
		progressBar = (MyProgressBar) findViewById(R.id.progressBar);
		noContentView = (TextView) findViewById(R.id.tv_noContent);
		noContentLayout = (LinearLayout) findViewById(R.id.ll_noContent);
		listLayout = (LinearLayout) findViewById(R.id.ll_list);
		expandList = (ExpandableListView) findViewById(R.id.expand_list);
		schemeList = (ListView) findViewById(R.id.list);
		bottomLine = (GrayDividerLine) findViewById(R.id.bottom_line);
		bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
		
		startStationView.setOnClickListener(this);
		startTimeView.setOnClickListener(this);
		
		// 添加底部按钮
		RelativeLayout leftLayout = (RelativeLayout) findViewById(R.id.bottom_left_rl);
		leftLayout.setVisibility(View.VISIBLE);
		prevDayView = (TextView) findViewById(R.id.bottom_left_tv);
		prevDayView.setBackgroundResource(R.drawable.pre_day_selector);
		prevDayView.setOnClickListener(this);
		prevDayView.setText("前一天");
		
		// set size
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				DensityUtil.dpToPx(activity, 50.0F));
		RelativeLayout centerLayout = (RelativeLayout) findViewById(R.id.bottom_center_rl);
		centerLayout.setLayoutParams(params);
		centerLayout.setVisibility(View.VISIBLE);
		centerDateView = (TextView) findViewById(R.id.bottom_center_tv);
		centerDateView.setTextAppearance(activity, R.style.text_black_20);
		centerDateView.setText("");
		centerDateView.getPaint().setFakeBoldText(true);   // 加粗

		RelativeLayout rightLayout = (RelativeLayout) findViewById(R.id.bottom_right_rl);
		rightLayout.setVisibility(View.VISIBLE);
		nextDayView = (TextView) findViewById(R.id.bottom_right_tv);
		nextDayView.setBackgroundResource(R.drawable.next_day_selector);
		nextDayView.setOnClickListener(this);
		nextDayView.setText("后一天");

		// 1. 设置默认值
		Intent startIntent = getIntent();
		// Base date for all later date arithmetic; dayOffset starts at 0, so the first query is
		// for exactly this date.
		selectDate = startIntent.getStringExtra(IntentKeys.selectDateKey);
		Log.e(TAG, "@@...kyt...init bundle mSelectDate  = " + selectDate);
		
		//出发城市
		if (TicketStore.isSpecialCity(activity)) {
			DestStationDto destStationData = TicketStore.getDestStation(activity);
			if (destStationData != null && destStationData.stationName != null) {
				leftTitle.setText(TicketStore.getRecentCity(activity).cityname + " - " + destStationData.stationName);
			}
		} else {
			leftTitle.setText(TicketStore.getRecentCity(activity).cityname + " - " + TicketStore.getRecentEndCity(activity).cityName);
		}

		// 出发时间
		Log.e(TAG, "@@...kyt...init time = " + DateUtil.getPresaleStartTime(activity));
		// On any day other than today, the default filter starts at 10:00; for today it starts at
		// the presale start time taken from DateUtil.
		if(!DateUtil.isToday(selectDate)){
			startTime = "10:00";
		}else{
			startTime = DateUtil.getPresaleStartTime(activity);
		}
		// 出发站点
		startStationView.setText(TicketStore.getRecentStation(activity).stname);
		startTimeView.setText(startTime);

		// 2. 查询班次信息
		queryScheme(selectDate, startTime);
		
		// 3. 设置下方日历显示
		// 底部日历显示
		refreshDateText();
		// 按钮样式设置
		updateNavButtons();

	}

	/**
	 * 查询刷新数据
	 * 
	 * @param startDate 出发日期
	 * @param enableTime 出发时间
	 */
	private void queryScheme(final String startDate, final String enableTime) {

		// At most one query at a time is started from here, because any earlier task is cancelled
		// first.
		if (queryTask != null)
			queryTask.cancel(true);

		queryTask = new SchemeListTask(activity);
		queryTask.setCallback(new Callback() {

			@Override
			public void onStart() {

				// While loading, only the progress bar is shown; the list, the empty prompt and
				// the day navigation stay hidden until onResult picks one of them.
				progressBar.setVisibility(View.VISIBLE);
				noContentLayout.setVisibility(View.GONE);
				listLayout.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.GONE);
				bottomLine.setVisibility(View.GONE);
			}

			@Override
			public void onResult(Object result) {

				String errMsg = getString(R.string.load_info_failed);
				// isRefresh becomes true only when a result arrives and its errorcode equals
				// AppConstants.defaultCode; in every other case the block at the end shows the
				// generic no-data text.
				boolean isRefresh = false;

				if (result != null) {
					SchemeListResult schemeResult = (SchemeListResult) result;
					errMsg = schemeResult.msg;
					if (AppConstants.defaultCode.equals(schemeResult.errorcode)) {

						isRefresh = true;

						if (schemeResult.schemes != null && schemeResult.schemes.size() > 0) {

							List<Scheme> schemeList2 = schemeResult.schemes;

							// 当天只保留晚于所选时间的班次
							String curDate = DateUtil.addDays(selectDate, dayOffset);
							// Only today's schemes are filtered; for any other day the full server
							// list is kept.
							if (DateUtil.isToday(curDate)) {
								schemeList2 = new ArrayList<Scheme>();

								for (Scheme scheme : schemeResult.schemes) {
									// startTime is read when the callback runs, not when the query
									// was started, so a time picked in between also affects this
									// filter.
									if (TextUtils.isEmpty(startTime)) {
										// 当前时间 
										String nowTime = DateUtil.getPresaleStartTime(activity);
										if (isAfterTime(curDate + " " + scheme.time, curDate + " " + nowTime)) {
											schemeList2.add(scheme);
										}
	
									} else {
	
										// 默认查询所选时间往后的班次
										if (isAfterTime(curDate + " " + scheme.time, curDate + " " + startTime)) {
											schemeList2.add(scheme);
										}
									}
								}
							}

							// Filtering can empty the list; for example, if every scheme today
							// leaves before startTime, the no-scheme prompt with the station name
							// is shown, as it is for an empty server list.
							if (schemeList2 != null && schemeList2.size() > 0) {
								
								progressBar.setVisibility(View.GONE);
								noContentLayout.setVisibility(View.GONE);
								
								listLayout.setVisibility(View.VISIBLE);
								bottomLine.setVisibility(View.VISIBLE);
								bottomLayout.setVisibility(View.VISIBLE);

								// The station code "0000" switches to the grouped view, with one
								// group per departarea.
								if ("0000".equals(TicketStore.getRecentStation(activity).stcode)) {
									// expandlist
									List<String> list = new ArrayList<String>();
									List<List<Scheme>> subList = new ArrayList<List<Scheme>>();

									// Groups follow the order in which each departarea first
									// appears. For areas A, B, A the groups are [A, B], and A
									// holds two schemes. Each new area rescans the whole list, so
									// the work grows with the number of schemes times the number
									// of areas.
									for(Scheme scheme : schemeList2) {
										if (!list.contains(scheme.departarea)) {
											list.add(scheme.departarea);
											List<Scheme> listScheme = new ArrayList<Scheme>();
											for (Scheme scheme2 : schemeList2) {
												if (scheme2.departarea.equals(scheme.departarea)) {
													listScheme.add(scheme2);
												}
											}
											subList.add(listScheme);
										}
									}
									groupAdapter = new SchemeAdapter(activity, list, subList,
											departAreaView, depotView);
									expandList.setAdapter(groupAdapter);
									expandList.setOnChildClickListener(childClickListener);  // list点击
									// Group 0 is present because the check above guarantees at
									// least one scheme, so the first area always opens expanded.
									expandList.expandGroup(0);

									expandList.setVisibility(View.VISIBLE);
									schemeList.setVisibility(View.GONE);
								} else {
									// ListView
									flatAdapter = new SchemeListAdapter(SchemeListAct.this, schemeList2);
									schemeList.setAdapter(flatAdapter);
									schemeList.setOnItemClickListener(itemClickListener);

									schemeList.setVisibility(View.VISIBLE);
									expandList.setVisibility(View.GONE);
								}

							} else {
								Station station = TicketStore.getRecentStation(activity);
								noContentView.setText(activity.getResources().getString(R.string.no_scheme_prompt, station.stname));
								progressBar.setVisibility(View.GONE);
								noContentLayout.setVisibility(View.VISIBLE);
								listLayout.setVisibility(View.GONE);
								
								bottomLine.setVisibility(View.VISIBLE);
								bottomLayout.setVisibility(View.VISIBLE);
							}

						} else {
							// 无班次提示，显示当前站点名字
							Station station = TicketStore.getRecentStation(activity);
							noContentView.setText(activity.getResources().getString(R.string.no_scheme_prompt, station.stname));
							progressBar.setVisibility(View.GONE);
							noContentLayout.setVisibility(View.VISIBLE);
							listLayout.setVisibility(View.GONE);

							bottomLine.setVisibility(View.VISIBLE);
							bottomLayout.setVisibility(View.VISIBLE);
						}
					}
				}

				// Reached when the result is null or carries a non-default errorcode; it replaces
				// anything shown so far with the sorry_no_data text.
				if (!isRefresh) {
					progressBar.setVisibility(View.GONE);
					noContentView.setText(activity.getResources().getString(R.string.sorry_no_data));
					noContentLayout.setVisibility(View.VISIBLE);
					listLayout.setVisibility(View.GONE);
					bottomLine.setVisibility(View.VISIBLE);
					bottomLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		queryTask.execute(startDate, enableTime);

	}

	// ExpandableListView相关
	ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(final ExpandableListView listView, View view, int groupPos, int childPos, long id) {
			// The scheme is read back from the adapter by group and child position, which match
			// the grouping order built in onResult.
			SchemeAdapter schemeAdapter = (SchemeAdapter) listView.getExpandableListAdapter();
			Scheme scheme = schemeAdapter.getScheme(groupPos, childPos);

			Log.e(TAG, "@@...kyt...onChildClick...scheme = " + scheme.departarea);
			Log.e(TAG, "@@...kyt...onChildClick...depot = " + scheme.depot);

			// 出发城市  出发站点
			City startCity = TicketStore.getRecentCity(activity); 

			EndCity endCity;

			if (TicketStore.isSpecialCity(activity)) {
				// For a special city, the end city comes from the station-based lookup rather than
				// from the recent end city.
				endCity = TicketStore.getEndCityForStation(activity);
			} else {
				endCity = TicketStore.getRecentEndCity(activity);
			}

			// The recent Station object is modified in place so that its name and code are the
			// tapped scheme's departarea and depot before it is attached to the scheme.
			Station startStation = TicketStore.getRecentStation(activity);
			startStation.stname = scheme.departarea;
			startStation.stcode = scheme.depot;
			
			TicketStore.getRecentCity(activity);
			
			// 将额外数据压入scheme中
			scheme.startCity = startCity;
			scheme.startStation = startStation;
			scheme.endCity = endCity;
			// The scheme carries the day currently browsed, not the original selectDate.
			scheme.selectDate = DateUtil.addDays(selectDate, dayOffset);

			// 打开一个页面,传入scheme信息
			Intent detailIntent = new Intent(activity, SchemeDetailAct.class);
			detailIntent.putExtra(IntentKeys.selectSchemeKey, scheme);
			startActivity(detailIntent);
			
			BearingAgent.trackEvent(activity, "cxlb_cxlb_kyzlb_dd");
			
			// The event detail joins start city with station, end city with destination, then
			// date, time and scheme number, separated by "|".
			AppSession.onEvent(
					"0730020013", "班次列表页，点击班次",
					startCity.cityname + startStation.stname + "|" +
					endCity.cityName + scheme.destname + "|" +
					scheme.selectDate + "|" + scheme.time + "|" + scheme.no);

			// Returning true marks the click as handled.
			return true;
		}

	};
	
	// ListView点击事件
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			
			// Same flow as the child click listener, but the scheme is read by its flat position
			// from SchemeListAdapter.
			SchemeListAdapter adapter = (SchemeListAdapter) parent.getAdapter();
			Scheme scheme = adapter.getScheme(pos);

			Log.e(TAG, "@@...kyt...onChildClick...scheme = " + scheme.departarea);
			Log.e(TAG, "@@...kyt...onChildClick...depot = " + scheme.depot);

			// 出发城市  出发站点
			City startCity = TicketStore.getRecentCity(activity); 
			
			EndCity endCity;

			if (TicketStore.isSpecialCity(activity)) {
				endCity = TicketStore.getEndCityForStation(activity);
			} else {
				endCity = TicketStore.getRecentEndCity(activity);
			}

			Station startStation = TicketStore.getRecentStation(activity);
			startStation.stname = scheme.departarea;
			startStation.stcode = scheme.depot;
					
			TicketStore.getRecentCity(activity);
					
			// 将额外数据压入scheme中
			scheme.startCity = startCity;
			scheme.startStation = startStation;
			scheme.endCity = endCity;
			scheme.selectDate = DateUtil.addDays(selectDate, dayOffset);

			// 打开一个页面,传入scheme信息
			Intent detailIntent = new Intent(activity, SchemeDetailAct.class);
			detailIntent.putExtra(IntentKeys.selectSchemeKey, scheme);
			startActivity(detailIntent);
			
			BearingAgent.trackEvent(activity, "cxlb_cxlb_kyzlb_dd");
			
			AppSession.onEvent(
					"0730020013", "班次列表页，点击班次",
					startCity.cityname + startStation.stname + "|" +				
					endCity.cityName + scheme.destname + "|" +
					scheme.selectDate + "|" + scheme.time + "|" + scheme.no);		
			
		}
	};


	@Override
	protected final void initViews() {
		super.initViews();
		leftLayout.setVisibility(View.VISIBLE);
		leftLayout.setOnClickListener(this);
		leftIcon.setVisibility(View.VISIBLE);
		leftIcon.setOnClickListener(this);
	}

	/**
	 * Sends back selectDate plus dayOffset with RESULT_OK, so the caller gets the day last
	 * browsed. onBackPressed and the top-left layout both route here, so leaving always produces
	 * this result.
	 */
	private void returnResult() {

		BearingAgent.trackEvent(activity, "cxlb_cxlb_fh_dd");

		String dateResult = DateUtil.addDays(selectDate, dayOffset);

		Intent startIntent = new Intent();
		startIntent.putExtra(IntentKeys.selectDateKey, dateResult);
		setResult(Activity.RESULT_OK, startIntent);
		finish(); // 返回上一页

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_left:
			returnResult();
			break;

		case R.id.cv_start_station:
			if(TicketStore.isSpecialCity(activity)){
				DialogUtil.showToast(activity, "对不起，请返回首页进行切换");
			}else{
				Intent intent = new Intent(this, StartStationAct.class);
				BearingAgent.trackEvent(activity, "cxlb_cxlb_cfz_dd");
				// Request code 9 is matched in onActivityResult, which refreshes the station label
				// and queries again.
				startActivityForResult(intent, 9);
			}
			break;

		case R.id.cv_start_time:
			Intent intent2 = new Intent(this, StartTimeAct.class);
			// The time picker receives the browsed day, and request code 19 brings the chosen time
			// back.
			intent2.putExtra(IntentKeys.selectDateKey, DateUtil.addDays(selectDate, dayOffset));
			startActivityForResult(intent2, 19);
			
			BearingAgent.trackEvent(activity, "cxlb_cxlb_cfsj_dd");
			
			break;

		case R.id.bottom_left_tv:
			// Number of days from today to the first presale date; days before that point count as
			// outside the window.
			int daysOffset = (int) DateUtil.getDaysUntil(DateUtil.getStartPresaleDate(activity));
			Log.e(TAG, "@@...kyt...getStartPresaleDate = " + DateUtil.getStartPresaleDate(activity));
			Log.e(TAG, "@@...kyt...clickBottomLeft = " + String.valueOf(daysOffset));
			// The candidate day is computed first, and dayOffset is decremented only if that day
			// is not before the presale start. A rejected step leaves the date, the list and the
			// offset unchanged.
			String curDate = DateUtil.addDays(selectDate, dayOffset-1);

			if (DateUtil.isBeforeDaysFrom(curDate, daysOffset)) {

				DialogUtil.showToast(activity, "未到预售期！");

			} else {
				dayOffset--;
				refreshDateText();
				queryScheme(curDate, startTime);
			}
			// The button styles are refreshed on every tap, so a button looks dimmed once the next
			// step in its direction would fall outside the window.
			updateNavButtons();
			
			BearingAgent.trackEvent(activity, "cxlb_cxlb_cfrq_dd");
			
			break;

		case R.id.bottom_right_tv:
			int daysOffset1 = (int) DateUtil.getDaysUntil(DateUtil.getStartPresaleDate(activity));
			// The upper limit is the presale start offset plus the station's presales count; for
			// example, a start 1 day away with presales "3" allows days up to offset 4 as judged
			// by DateUtil. parseInt throws if presales is empty or not numeric.
			int stationPresaleDay = Integer.parseInt(TicketStore.getRecentStation(activity).presales);

			Log.e(TAG, "@@...kyt...clickBottomRight daysOffsetToday = " + daysOffset1);
			Log.e(TAG, "@@...kyt...clickBottomRight stationPresaleDay = " + stationPresaleDay);

			String curDate2 = DateUtil.addDays(selectDate, dayOffset+1);

			if (DateUtil.isAfterDaysFrom(curDate2, daysOffset1 + stationPresaleDay)) {
				DialogUtil.showToast(activity, "超出预售期！");
			} else {
				dayOffset++;
				refreshDateText();
				queryScheme(curDate2, startTime);
			}
			updateNavButtons();
			BearingAgent.trackEvent(activity, "cxlb_cxlb_cfrq_dd");
			
			break;

		}
	}

	/**
	 * Shows the browsed day (selectDate plus dayOffset) in month, day and weekday form in the
	 * bottom center.
	 */
	private void refreshDateText() {
		String currentDate = DateUtil.addDays(selectDate, dayOffset);

		// 设置日期
		String date = DateUtil.formatMonthDayWeekday(activity, currentDate);
		centerDateView.setText(date);
	}

	/**
	 * Uses the same limits as the day buttons in onClick, checked one day ahead in each direction.
	 * A button whose next step is outside the window gets the pressed drawable and white text at
	 * alpha 0xB2, about 70 percent opacity. Otherwise it gets the selector and plain white.
	 */
	private void updateNavButtons() {
		int startPresaleDays = (int) DateUtil.getDaysUntil(DateUtil.getStartPresaleDate(activity));

		String preDate = DateUtil.addDays(selectDate, dayOffset-1);
		String nextDate = DateUtil.addDays(selectDate, dayOffset+1);

		if (DateUtil.isBeforeDaysFrom(preDate, startPresaleDays)) {
			prevDayView.setBackgroundResource(R.drawable.pre_day_press);
			prevDayView.setTextColor(0xB2FFFFFF);
		} else {
			prevDayView.setBackgroundResource(R.drawable.pre_day_selector);
			prevDayView.setTextColor(Color.WHITE);
		}

		if (DateUtil.isAfterDaysFrom(nextDate, startPresaleDays
				+ Integer.parseInt(TicketStore.getRecentStation(activity).presales))) {
			nextDayView.setBackgroundResource(R.drawable.next_day_press);
			nextDayView.setTextColor(0xB2FFFFFF);
		} else {
			nextDayView.setBackgroundResource(R.drawable.next_day_selector);
			nextDayView.setTextColor(Color.WHITE);
		}

	}

	@Override
	public void onBackPressed() {
		returnResult();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored. Each handled case queries again for the
		// browsed day, keeping the current dayOffset.
		if (resultCode == RESULT_OK) {
			try {
				switch (requestCode) {
				case 9:
					// 出发站点已更改
					startStationView.setText(TicketStore.getRecentStation(activity).stname);
					String date = DateUtil.addDays(selectDate, dayOffset);
					queryScheme(date, startTime);
					break;
				case 19:
					// 出发时间已更改
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						startTime = bundle.getString(IntentKeys.selectTimeKey);
						// An empty time from the picker means the whole day. The label then reads
						// "全天时段" in the smaller style, and the filter in onResult uses the current
						// presale start time.
						if("".equals(startTime)){
							startTimeView.setText("全天时段");
							startTimeView.setTextAppearance(activity, R.style.my_text_style_14);
						}else{
							startTimeView.setText(startTime);
							startTimeView.setTextAppearance(activity, R.style.my_text_style_18);
						}
						String selDate = DateUtil.addDays(selectDate, dayOffset);
						queryScheme(selDate, startTime);
					}
					break;

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		BearingAgent.onPageResume(this);
		// beginEvent here and endEvent in onPause use the same key, bracketing each visible period
		// of the screen.
		BearingAgent.beginEvent( "cxlb_cxlb_cxlb_jm");
		AppSession.onPageStart();
	}

	@Override
	public void onPause() {
		super.onPause();
		BearingAgent.onPagePause(this);
		BearingAgent.endEvent(activity, "cxlb_cxlb_cxlb_jm");
		AppSession.onPageEnd("0730020065");
	}

}
