/*
 * Lets the user choose a departure time band: an all-day entry that returns at once, plus
 * forenoon, afternoon and night grids built from string-array resources through TimeGridAdapter.
 * The chosen date arrives in the starting Intent under IntentKeys.selectDateKey and is compared
 * with DateUtil.getToday, and the result is passed to every adapter. The back key and the
 * title-bar button go through goBack, which logs an event and finishes without setting a result,
 * so the caller gets RESULT_CANCELED.
 */
package com.dorrabex.ticket.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mellerex.analytics.session.AppSession;
import com.dorrabex.ticket.R;
import com.dorrabex.ticket.common.IntentKeys;
import com.dorrabex.ticket.util.DateUtil;
import com.dorrabex.ticket.view.MyGridView;
import com.dorrabex.ticket.view.UnderlineLayout;

import us.melretix.bearing.BearingAgent;

public class StartTimeAct extends BaseActivity implements View.OnClickListener {

	private static final String TAG = StartTimeAct.class.getSimpleName();
	
	/**
	 * Assigned in onCreate; the all-day click handler sets the result on it, and goBack and
	 * onPause pass it to analytics.
	 */
	Activity activity;
	
	private UnderlineLayout allTimeLayout; // 全天
	private UnderlineLayout forenoonLayout; // 上午
	private UnderlineLayout afternoonLayout; // 下午
	private UnderlineLayout nightLayout; // 晚上
	private MyGridView forenoonGrid;
	private MyGridView afternoonGrid;
	private MyGridView nightGrid;
	private TextView allTimeText; // 全天时段
	
	/**
	 * 记录返回事件并关闭Activity
	 */
	private void goBack() {
		BearingAgent.trackEvent(activity, "cxlb_cfsj_fh_dd");
		
		finish();
	}
	
	@Override
	protected final void initViews() {
		super.initViews();

		leftLayout.setVisibility(View.VISIBLE);
		leftLayout.setOnClickListener(this);
		leftIcon.setVisibility(View.VISIBLE);
		leftTitle.setText("\u9009\u62e9\u51fa\u53d1\u65f6\u95f4");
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
		setContentView(R.layout.start_time_act);
		super.onCreate(savedInstanceState);
		activity = this;
		
		allTimeLayout = (UnderlineLayout) findViewById(R.id.rl_all_time);
		allTimeText = (TextView) findViewById(R.id.tv_all_time);
		forenoonLayout = (UnderlineLayout) findViewById(R.id.rl_forenoon);
		afternoonLayout = (UnderlineLayout) findViewById(R.id.rl_afternoon);
		nightLayout = (UnderlineLayout) findViewById(R.id.rl_night);
		forenoonGrid = (MyGridView) findViewById(R.id.gv_forenoon);
		afternoonGrid = (MyGridView) findViewById(R.id.gv_afternoon);
		nightGrid = (MyGridView) findViewById(R.id.gv_night);
		
		allTimeLayout.setVisibility(View.VISIBLE);
		allTimeLayout.setText("\u5168\u5929\u65f6\u6bb5");
		allTimeText.setVisibility(View.VISIBLE);
		allTimeText.setText("\u5168\u5929\u65f6\u6bb5");
		allTimeText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The all-day choice returns RESULT_OK with an empty string under
				// IntentKeys.selectTimeKey.
				final Intent result = new Intent();
				result.putExtra(IntentKeys.selectTimeKey, "");
				activity.setResult(Activity.RESULT_OK, result);
				finish();
			}
		});
		forenoonLayout.setText("\u4e0a\u5348");
		afternoonLayout.setText("\u4e0b\u5348");
		nightLayout.setText("\u665a\u4e0a");
		
		final String currentDate = getIntent().getStringExtra(IntentKeys.selectDateKey);
		// A missing date extra yields false rather than an exception, because the null check runs
		// before equals. The match is an exact string comparison with DateUtil.getToday, so both
		// sides must use the same format.
		final boolean today = currentDate != null && currentDate.equals(DateUtil.getToday());
		final Resources res = getResources();
		// Each grid gets its own string array but the same today flag.
		forenoonGrid.setAdapter(new TimeGridAdapter(this, res.getStringArray(R.array.forenoon), today));
		afternoonGrid.setAdapter(new TimeGridAdapter(this, res.getStringArray(R.array.afternoon), today));
		nightGrid.setAdapter(new TimeGridAdapter(this, res.getStringArray(R.array.night), today));
	}
	
	@Override
	public void onPause() {
		super.onPause();
		BearingAgent.onPagePause(this);
		// Closes the event begun in onResume, timing each visible period of the screen as one
		// event.
		BearingAgent.endEvent(activity, "cxlb_cfsj_cfsj_jm");
		AppSession.onPageEnd("0730020077");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		BearingAgent.onPageResume(this);
		BearingAgent.beginEvent("cxlb_cfsj_cfsj_jm");
		AppSession.onPageStart();
	}

}
