/*
 * Shows a successful ticket purchase: trip, order id, ticket number, pickup password and pickup
 * instructions. Data comes from the launching intent; missing scheme or order leaves their fields
 * unset. Every way out (back, the left header and the view-ticket button) goes through
 * clearFinishedActivity, which sets the two shared MemoryCache flags before finishing. The
 * view-ticket button also opens OrderDetailAct marked as coming from this screen, and a page event
 * is begun in onResume and ended in onPause.
 */
package com.dorrabex.ticket.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorrabex.ticket.R;
import com.dorrabex.ticket.common.IntentKeys;
import com.dorrabex.ticket.data.DataHub;
import com.dorrabex.ticket.data.memory.MemoryCache;
import com.dorrabex.ticket.model.Customer;
import com.dorrabex.ticket.model.Order;
import com.dorrabex.ticket.model.Scheme;

import us.melretix.bearing.BearingAgent;

/**
 * 出票成功效果界面
 * **/
public class PaySuccessAct extends BaseActivity implements View.OnClickListener {

	private static final String TAG = PaySuccessAct.class.getSimpleName();

	private Activity activity;
	private Scheme scheme;
	private Order order;
	private Customer customer;

	private TextView startCityText, startStationText;// 出发站点
	private TextView endCityText, endStationText;// 到达站点
	private TextView startTimeText;// 乘车时间
	private TextView orderIdText;// 订单号
	private TextView ticketNumText;// 车票号
	private TextView passwordText;// 取票密码
	private Button watchButton;// 查看我的车票
	private TextView successTipText;

	/**
	 * 标记购票流程已结束并需刷新主界面，然后关闭当前界面
	 * **/
	private void clearFinishedActivity() {
		MemoryCache memoryCache = DataHub.getInstance().getMemoryCache();
		memoryCache.put("key_is_finished", true);
		memoryCache.put("key_refresh_main_act", true);
		finish();
	}
	
	
	@Override
	protected final void initViews() {
		super.initViews();
		leftLayout.setVisibility(View.VISIBLE);
		leftIcon.setVisibility(View.VISIBLE);
		leftLayout.setOnClickListener(this);
		leftTitle.setText("购票成功");
	}


	@Override
	public void onBackPressed() {
		clearFinishedActivity();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_left:
			clearFinishedActivity();
			break;
		case R.id.btn_watch1:
			// finish() does not end this method, so the detail screen still opens, without an order
			// id when onCreate got no order.
			clearFinishedActivity();
			Intent intent = new Intent(activity, OrderDetailAct.class);
			// The order id is null when no order came in; the flag tells the detail screen it was
			// opened from here.
			intent.putExtra(IntentKeys.orderIdKey, order == null ? null : order.orderId);
			intent.putExtra(IntentKeys.isFromPaySuccessKey,true);
			startActivity(intent);
			// Tracked after startActivity, so the event is logged even though this screen is
			// already finishing.
			BearingAgent.trackEvent(activity, "dp_gpcg_ckcp_dd");
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.pay_success_act);
		super.onCreate(savedInstanceState);
		activity = this;

		startCityText = (TextView) findViewById(R.id.tv_start_city);
		startStationText = (TextView) findViewById(R.id.tv_start_station);
		endCityText = (TextView) findViewById(R.id.tv_end_city);
		endStationText = (TextView) findViewById(R.id.tv_end_station);
		startTimeText = (TextView) findViewById(R.id.tv_start_time);
		orderIdText = (TextView) findViewById(R.id.tv_order_id);
		ticketNumText = (TextView) findViewById(R.id.tv_ticket_num);
		passwordText = (TextView) findViewById(R.id.tv_password);
		successTipText = (TextView) findViewById(R.id.tv_success_tip);

		watchButton = (Button) findViewById(R.id.btn_watch1);
		watchButton.setOnClickListener(this);

		scheme = (Scheme) getIntent().getSerializableExtra(IntentKeys.selectSchemeKey);
		order = (Order) getIntent().getSerializableExtra(IntentKeys.orderKey);
		customer = (Customer) getIntent().getSerializableExtra(IntentKeys.customerKey);

		if (scheme != null) {
			startCityText.setText(scheme.startCity.cityname);
			startStationText.setText("(" + scheme.startStation.stname + ")");
			endCityText.setText(scheme.endCity.cityName);
			endStationText.setText("(" + scheme.destname + ")");

			// Eight characters or more are read as YYYYMMDD and shown as YYYY-MM-DD plus the
			// scheme time; shorter or null values leave the start time blank.
			if (scheme.selectDate != null && scheme.selectDate.length() >= 8) {
				String date = scheme.selectDate.substring(0, 4) + "-" + scheme.selectDate.substring(4, 6) + "-"
						+ scheme.selectDate.substring(6, 8);
				startTimeText.setText(date + " " + scheme.time);
			}
		}

		// Ticket number and pickup password come straight from the order; without one all three
		// fields stay empty.
		if (order != null) {
			orderIdText.setText(order.orderId);
			ticketNumText.setText(order.ticketbarcode);
			passwordText.setText(order.ticketsign);
		}
		
		// 出发城市为 270011 时使用单独的取票提示，其余城市（或无车次）使用通用提示
		String otherCityCodeStr = "270011";
		String successTipStr = "请在购票成功2小时后，发车1小时前，前往车站自助取票机凭二代身份证取票，或于车站窗口凭身份证和短信票号人工换票。\n"
				+ "因网银支付可能会有时延，如果查询不到交易成功的记录，请稍后进行查询，请勿重复发出订单。";
		// The dedicated tip says to collect two hours after purchase and one hour before
		// departure; the general one only asks the user to come an hour early.
		if (scheme == null || !otherCityCodeStr.equals(scheme.startCity.cityid)) {
			successTipStr = "请提前1小时，前往车站自助取票机凭二代身份证取票，或于车站窗口凭身份证和短信票号人工换票。\n"
					+ "因网银支付可能会有时延，如果查询不到交易成功的记录，请稍后进行查询，请勿重复发出订单。";
		}
		successTipText.setText(successTipStr);
	}

	// =================================统计相关
	@Override
	public void onPause() {
		super.onPause();
		// 统计打点
		BearingAgent.onPagePause(this);
		// Closes the timed event opened in onResume, so each visible period is measured
		// separately.
		BearingAgent.endEvent(activity, "dp_gpcg_gpcg_jm");
	}

	@Override
	public void onResume() {
		super.onResume();
		// 统计打点
		BearingAgent.onPageResume(this);
		BearingAgent.beginEvent("dp_gpcg_gpcg_jm");
	}

}
