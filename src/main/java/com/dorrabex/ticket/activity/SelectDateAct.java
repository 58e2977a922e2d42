/*
 * Lets the user pick a departure date on a month calendar and returns it to the caller as a
 * normalized date string with RESULT_OK. initView binds the month buttons and listeners, then
 * initData marks the incoming date and limits the selectable range. That range starts at the
 * presale start offset and its length is the station's presale day count. A tap outside that range
 * only shows a toast, and the screen stays open.
 */
package com.dorrabex.ticket.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellerex.analytics.session.AppSession;
import com.mellerex.log.Logger;
import com.dorrabex.ticket.R;
import com.dorrabex.ticket.common.IntentKeys;
import com.dorrabex.ticket.data.store.TicketStore;
import com.dorrabex.ticket.model.Station;
import com.dorrabex.ticket.util.DateUtil;
import com.dorrabex.ticket.util.DialogUtil;
import com.dorrabex.ticket.view.calendar.CalendarLayout;
import com.dorrabex.ticket.view.calendar.CalendarView;
import com.dorrabex.ticket.view.calendar.DayCell;
import com.dorrabex.ticket.view.calendar.OnDateSelectListener;
import com.dorrabex.ticket.view.calendar.OnMonthChangeListener;

import us.melretix.bearing.BearingAgent;

public class SelectDateAct extends BaseActivity implements View.OnClickListener,
		OnDateSelectListener, OnMonthChangeListener {
	private static final String TAG = SelectDateAct.class.getSimpleName();

	private TextView topDateView;
	private Button preMonthButton;
	private Button nextMonthButton;
	private LinearLayout preMonthLayout;
	private LinearLayout nextMonthLayout;
	private CalendarLayout calendarLayout;
	private CalendarView calendarView;

	private Activity activity;

	private String selectDate;

	@Override
	protected final void initViews() {
		super.initViews();
		leftLayout.setVisibility(View.VISIBLE);
		leftLayout.setOnClickListener(this);
		leftIcon.setVisibility(View.VISIBLE);
		leftTitle.setText("选择出发日期");
	}

	@Override
	public void onDateSelect() {

		// Only a cell with isInRange true is returned; the range comes from the min and max
		// offsets set in initData.
		DayCell daySelected = calendarView.getSelectedCell();
		if (daySelected != null) {
			Logger.log(TAG, "@@...kyt... click day = "
					+ daySelected.getYear() + daySelected.getMonth() + daySelected.getDay());
			
			if(daySelected.isInRange()){
				String dateResult = DateUtil.normalizeDate(daySelected.getYear(), daySelected.getMonth(), daySelected.getDay());
				
				Intent intent = new Intent();
				intent.putExtra(IntentKeys.selectDateKey, dateResult);
				SelectDateAct.this.setResult(Activity.RESULT_OK, intent);
				SelectDateAct.this.finish();
			}else{
				DialogUtil.showToast(activity, "非预售日期！");
			}
		}
	}

	@Override
	public void onMonthChanged() {

		// Keeps the header in step with the year and month the calendar shows after paging.
		topDateView.setText(getString(R.string.other_msg_7,
				calendarView.getYear(), calendarView.getMonth()));
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes without setting a result, so the caller's date stays
		// unchanged; the tracking event is sent afterwards.
		super.onBackPressed();
		BearingAgent.trackEvent(activity, "bccx_cfrq_fh_dd");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The layouts and the buttons map to the same actions, so a tap anywhere in either area
		// pages the month.
		case R.id.ll_pre_month:
		case R.id.btn_pre_month:
			calendarLayout.previousMonth();
			break;
		case R.id.ll_next_month:
		case R.id.btn_next_month:
			calendarLayout.nextMonth();
			break;
		case R.id.ll_left:
			onBackPressed();
		}
	}

	/**
	 * 取当前站点的预售天数
	 * 
	 * @return 站点的预售天数，没有站点或预售期为空时返回0
	 */
	private int getPresaleDays() {
		// 取预售期限制条件
		
		int presales = 0;
		
		// 读取对应站点的预售期
		Station curStation = TicketStore.getRecentStation(activity);
		// Returns 0 when there is no recent station or its presales text is empty. Non-numeric
		// text still makes parseInt throw.
		if(curStation != null 
				&& !TextUtils.isEmpty(curStation.presales)) {
			Logger.debug(TAG, "@@...kyt...init...curStation.presales = " + curStation.presales);
			presales = Integer.parseInt(curStation.presales);
		} 
		
		return presales;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.select_date_act);
		super.onCreate(savedInstanceState);
		activity = this;
		initView();
		initData();

	}

	private void initView(){
		// 绑定
		preMonthButton = (Button) this.findViewById(R.id.btn_pre_month);
		nextMonthButton = (Button) this.findViewById(R.id.btn_next_month);
		preMonthLayout = (LinearLayout) this.findViewById(R.id.ll_pre_month);
		nextMonthLayout = (LinearLayout) this.findViewById(R.id.ll_next_month);
		topDateView = (TextView) this.findViewById(R.id.tv_top_date);
		calendarLayout = (CalendarLayout) this.findViewById(R.id.ll_calendar);
		// calendarView is taken from the layout once here; month paging goes through
		// calendarLayout, and listeners are set on both.
		calendarView = calendarLayout.getCurrentView();

		// 事件绑定
		preMonthButton.setOnClickListener(this);
		nextMonthButton.setOnClickListener(this);
		preMonthLayout.setOnClickListener(this);
		nextMonthLayout.setOnClickListener(this);
		calendarView.setMonthListener(this);
		calendarLayout.setListener(this);
	}
	
	private void initData(){
		
		// 获取initDate
		selectDate = getIntent().getStringExtra(IntentKeys.selectDateKey);
		//将当前日期显示上方
		topDateView.setText(getString(R.string.other_msg_7,
				calendarView.getYear(), calendarView.getMonth()));
		
		// The incoming date is only marked for display. A date is returned only through
		// onDateSelect.
		calendarView.setMarkedDate(selectDate);
		// 设置可选范围的起点
		calendarView.setMinOffset((int) DateUtil.getDaysUntil(DateUtil.getStartPresaleDate(activity)));
		Logger.debug(TAG, "@@...kyt...init ...setStartPresaleDay...daysOffsetToday = "
				+ DateUtil.getDaysUntil(DateUtil.getStartPresaleDate(activity)));
		Logger.debug(TAG, "@@...kyt...init ...setStartPresaleDay...stationPresale = "
				+ getPresaleDays());

		calendarView.setMaxOffset(getPresaleDays()); // 设置可选范围的长度
		
	}

	@Override
	public void onPause() {
		super.onPause();
		BearingAgent.onPagePause(this);
		BearingAgent.endEvent(activity, "bccx_cfrq_cfrq_jm");
		AppSession.onPageEnd("0730020076");
	}

	@Override
	public void onResume() {
		super.onResume();
		BearingAgent.onPageResume(this);
		BearingAgent.beginEvent("bccx_cfrq_cfrq_jm");
		AppSession.onPageStart();
	}

}
