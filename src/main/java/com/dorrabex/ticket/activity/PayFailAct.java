/*
 * Shows a ticket-issue failure: trip, order id and the failure reason passed by the caller. All
 * data comes from the launching intent; scheme and order are each optional and their fields stay
 * unset when missing. The left header and back just close the page, while the rebook button first
 * sets two flags in the shared MemoryCache and then closes it.
 */
package com.dorrabex.ticket.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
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

/**
 * 出票失败界面效果
 * **/
public class PayFailAct extends BaseActivity implements View.OnClickListener {

	private static final String TAG = PayFailAct.class.getSimpleName();

	private Activity activity;

	private Scheme scheme;
	private Order order;
	private Customer customer;
	private String failReason;

	private TextView orderFailTipText;// 结果提示的小标题--出票失败
	private TextView startCityText, startStationText;// 出发站点
	private TextView endCityText, endStationText;// 到达站点
	private TextView startTimeText;// 乘车时间
	private TextView orderIdText;// 订单号
	private TextView failTipText;// 出票失败
	private Button rebookButton;// 您可以尝试重新购票

	@Override
	protected final void initViews() {
		super.initViews();
		leftLayout.setVisibility(View.VISIBLE);
		leftIcon.setVisibility(View.VISIBLE);
		leftLayout.setOnClickListener(this);
		leftTitle.setText("购票失败");
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_left:
			finish();
			break;
		case R.id.btn_rebook:
			// Logged at error level, so it shows even under filters that hide lower levels.
			Log.e(TAG, "@@...abc...on click rebook");
			MemoryCache memoryCache = DataHub.getInstance().getMemoryCache();
			// The same two flags that PaySuccessAct sets when closing; the back and left paths
			// here close without setting them.
			memoryCache.put("key_is_finished", true);
			memoryCache.put("key_refresh_main_act", true);
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.pay_fail_act);
		super.onCreate(savedInstanceState);
		activity = this;

		orderFailTipText = (TextView) findViewById(R.id.tv_tip_order_fail);
		startCityText = (TextView) findViewById(R.id.tv_start_city);
		startStationText = (TextView) findViewById(R.id.tv_start_station);
		endCityText = (TextView) findViewById(R.id.tv_end_city);
		endStationText = (TextView) findViewById(R.id.tv_end_station);
		startTimeText = (TextView) findViewById(R.id.tv_start_time);
		orderIdText = (TextView) findViewById(R.id.tv_order_id);
		failTipText = (TextView) findViewById(R.id.tv_fail_tip);

		rebookButton = (Button) findViewById(R.id.btn_rebook);
		rebookButton.setOnClickListener(this);

		scheme = (Scheme) getIntent().getSerializableExtra(IntentKeys.selectSchemeKey);
		order = (Order) getIntent().getSerializableExtra(IntentKeys.orderKey);
		customer = (Customer) getIntent().getSerializableExtra(IntentKeys.customerKey);
		// The reason is read as a serializable extra and cast to String; a missing extra leaves it
		// null and the fail tip text empty.
		failReason = (String) getIntent().getSerializableExtra(IntentKeys.payFailTipKey);

		if (scheme != null) {
			startCityText.setText(scheme.startCity.cityname);
			startStationText.setText("(" + scheme.startStation.stname + ")");
			endCityText.setText(scheme.endCity.cityName);
			endStationText.setText("(" + scheme.destname + ")");

			// selectDate is taken as at least eight characters in year-month-day order: YYYYMMDD
			// becomes YYYY-MM-DD, anything after the eighth character is ignored, and a shorter
			// value leaves the start time untouched.
			if (scheme.selectDate != null && scheme.selectDate.length() >= 8) {
				String date = scheme.selectDate.substring(0, 4) + "-" + scheme.selectDate.substring(4, 6) + "-"
						+ scheme.selectDate.substring(6, 8);
				startTimeText.setText(date + " " + scheme.time);
			}
		}

		if (order != null) {
			orderIdText.setText(order.orderId);
		}

		failTipText.setText(failReason);
	}

}
