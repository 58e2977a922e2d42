/*
 * Shows one ticket order's details: onCreate reads an order id from the launching intent and runs
 * OrderDetailTask, whose callback fills the views and stores the result in orderInfo. Station taps
 * and the SMS button in onClick both depend on that field, so before a load succeeds they act
 * without order data. The SMS button resends the ticket message through SendSmsTask, and a
 * successful send saves its time in TicketStore for the resend check. When opened after a payment,
 * isFinished makes the back action leave flags in the shared MemoryCache before finishing, and
 * onResume/onPause begin and end a timed analytics event.
 */
package com.dorrabex.ticket.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorrabex.ticket.R;
import com.dorrabex.ticket.common.AppConstants;
import com.dorrabex.ticket.common.IntentKeys;
import com.dorrabex.ticket.data.DataHub;
import com.dorrabex.ticket.data.memory.MemoryCache;
import com.dorrabex.ticket.data.store.TicketStore;
import com.dorrabex.ticket.model.BaseResult;
import com.dorrabex.ticket.model.OrderInfo;
import com.dorrabex.ticket.model.SPInfo;
import com.dorrabex.ticket.task.Callback;
import com.dorrabex.ticket.task.OrderDetailTask;
import com.dorrabex.ticket.task.SendSmsTask;
import com.dorrabex.ticket.util.DateUtil;
import com.dorrabex.ticket.util.DensityUtil;
import com.dorrabex.ticket.util.DialogUtil;
import com.dorrabex.ticket.view.CornerView;
import com.dorrabex.ticket.view.MyProgressBar;

import java.text.SimpleDateFormat;
import java.util.Date;

import us.melretix.bearing.BearingAgent;

public class OrderDetailAct extends BaseActivity implements View.OnClickListener {

	private static final String TAG = OrderDetailAct.class.getSimpleName();
	/**
	 * Set once in onCreate from the launching intent and read only by onBackPressed.
	 */
	private boolean isFinished = false;
	RelativeLayout bottomLayout;
	MyProgressBar progressBar;
	TextView noContentView;
	ScrollView contentScroll;

	CornerView startStationView;

	TextView endStationView;
	TextView startCity;
	TextView endCity;
	TextView startTime;
	TextView priceInfo;
	TextView orderStatus;
	TextView orderNo;
	TextView orderTime;
	TextView custName;
	TextView custTel;
	TextView custIdCard;
	TextView ticketNo;
	TextView ticketPassword;
	TextView importantNotice;
	TextView importantNotice2;
	Activity activity;
	/**
	 * Stays null until OrderDetailTask returns a result whose errorcode equals
	 * AppConstants.defaultCode.
	 */
	OrderInfo orderInfo;

	/**
	 * Uses the numeric status as an index into the order_stauts string array. Text that does not
	 * parse keeps index 0, so "abc" gets the first entry, "2" gets the third, and an index at or
	 * past the array length gives "".
	 */
	final String getStatusText(String status) {
		int statusIndex = 0;
		try {
			statusIndex = Integer.parseInt(status);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		String[] statusArray = getResources().getStringArray(
				R.array.order_stauts);
		if (null != statusArray && statusIndex < statusArray.length)
			return statusArray[statusIndex];
		return "";
	}

	@Override
	protected final void initViews() {
		super.initViews();
		leftLayout.setVisibility(View.VISIBLE);
		leftLayout.setOnClickListener(this);
		leftIcon.setVisibility(View.VISIBLE);
		leftIcon.setImageResource(R.drawable.icon_back);
		leftTitle.setVisibility(View.VISIBLE);
		leftTitle.setText("订单详情");
	}

	@Override
	public void onBackPressed() {
		BearingAgent.trackEvent(activity, "wdcp_ddxq_fh_dd");
		// Both branches finish; the post-payment case first stores two true flags in the shared
		// memory cache under fixed keys.
		if (isFinished) {
			MemoryCache cache = DataHub.getInstance().getMemoryCache();
			cache.put("key_is_finished", true);
			cache.put("key_refresh_main_act", true);
			finish();
		} else
			finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_left:
			onBackPressed();
			break;
		// Opens the station page with the order's service-provider code and depart/destination
		// station codes when the order has loaded; the left-checked flag is sent either way.
		case R.id.cv_start_station:
			Intent intent = new Intent(activity, StationDetailAct.class);
			if (null != orderInfo) {
				intent.putExtra(IntentKeys.spCodeKey, orderInfo.spcode);
				intent.putExtra(IntentKeys.areaDepotKey, orderInfo.departStcode);
				intent.putExtra(IntentKeys.destCodeKey, orderInfo.destStcode);
			}
			intent.putExtra(IntentKeys.leftCheckedKey, true);
			startActivity(intent);
			break;
		case R.id.bottom_center_rl:
			// 距上次发送不足五分钟时不允许重发
			boolean isLessThanFiveMinutes = false;
			if ((null == orderInfo) || (null == orderInfo.orderId)) {
				isLessThanFiveMinutes = false;
			} else {
				// Reads the stored copy, not orderInfo, because the last send time exists only in
				// TicketStore.
				OrderInfo info = TicketStore.findOrderInfo(activity,
						orderInfo.orderId);
				if ((null == info) || (null == info.lastSendMsgTime)) {
					isLessThanFiveMinutes = false;
				} else {
					isLessThanFiveMinutes = DateUtil
							.isAtLeastFiveMinutesAhead(info.lastSendMsgTime);
				}
			}
			if (!isLessThanFiveMinutes) {
				SendSmsTask task = new SendSmsTask(activity);
				Callback callback = new Callback() {

					@Override
					public final void onStart() {
					}

					@Override
					public final void onResult(Object result) {
						final BaseResult brResult = (BaseResult) result;
						// The failure text starts as the load-failed string and becomes the server
						// message whenever a result arrives, so a blank server message shows no
						// toast.
						String errorEx = getString(R.string.load_info_failed);
						boolean isSuccess = false;
						if (brResult != null) {
							errorEx = brResult.msg;
							if (AppConstants.defaultCode
									.equals(brResult.errorcode)) {
								isSuccess = true;
								DialogUtil.showToast(activity, "短信已发送，请注意查收！");
								// 保存最后发送时间

								SimpleDateFormat formater = new SimpleDateFormat(
										"yyyyMMdd HH:mm");
								// Saves a new record holding only the order id and the send time
								// at minute precision ("yyyyMMdd HH:mm") for the next five-minute
								// check.
								OrderInfo info = new OrderInfo();
								if ((orderInfo != null) && (null != orderInfo.orderId)) {
									info.orderId = orderInfo.orderId;
									info.lastSendMsgTime = formater
											.format(new Date());
									TicketStore.saveOrderInfo(activity, info);
								}
							}
						}
						if ((!isSuccess) && !TextUtils.isEmpty(errorEx)) {
							DialogUtil.showToast(activity, errorEx);
						}
					}
				};
				task.setCallback(callback);
				task.execute(orderInfo.orderId);
				BearingAgent.trackEvent(activity, "wdcp_ddxq_dx_dd");
			} else
				DialogUtil.showToast(activity, "请在五分钟后重发！");
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the content view is already there for
		// anything the base class does in its own onCreate.
		setContentView(R.layout.order_detail_act);
		super.onCreate(savedInstanceState);
		activity = this;

		progressBar = (MyProgressBar) findViewById(R.id.progressBar);
		noContentView = (TextView) findViewById(R.id.tv_noContent);
		contentScroll = (ScrollView) findViewById(R.id.sv_content);
		startStationView = (CornerView) findViewById(R.id.cv_start_station);
		endStationView = (TextView) findViewById(R.id.cv_end_station);
		startCity = (TextView) findViewById(R.id.tv_start_city);
		endCity = (TextView) findViewById(R.id.tv_end_city);
		startTime = (TextView) findViewById(R.id.tv_startTime);
		priceInfo = (TextView) findViewById(R.id.tv_priceInfo);
		orderStatus = (TextView) findViewById(R.id.tv_orderStauts);
		orderNo = (TextView) findViewById(R.id.tv_orderNo);
		orderTime = (TextView) findViewById(R.id.tv_orderTime);
		custName = (TextView) findViewById(R.id.tv_custName);
		custTel = (TextView) findViewById(R.id.tv_custTel);
		custIdCard = (TextView) findViewById(R.id.tv_custID);
		ticketNo = (TextView) findViewById(R.id.tv_ticketNo);
		ticketPassword = (TextView) findViewById(R.id.tv_ticketPswd);
		importantNotice = (TextView) findViewById(R.id.tv_important_notice);
		importantNotice2 = (TextView) findViewById(R.id.tv_important_notice2);
		startStationView.setOnClickListener(this);

		// The bottom send button gets full width and a height of 50 dp converted to pixels for the
		// screen density.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				DensityUtil.dip2px(activity, 50.0F));
		bottomLayout = (RelativeLayout) findViewById(R.id.main_query_bottom_layout);

		RelativeLayout relativeLayout = ((RelativeLayout) findViewById(R.id.bottom_center_rl));
		relativeLayout.setLayoutParams(params);
		relativeLayout.setOnClickListener(this);
		relativeLayout
				.setBackgroundResource(R.drawable.bottom_layout_selector);
		relativeLayout.setVisibility(View.VISIBLE);

		TextView textView = (TextView) findViewById(R.id.bottom_center_tv);
		textView.setTextAppearance(activity, R.style.text_white_20);
		textView.setText("发送至短信");

		// 为 true 时，点击返回需要刷新主界面
		Intent intent = getIntent();
		// Defaults to false, so a plain open from a list leaves the back action with no side
		// effects.
		isFinished = intent.getBooleanExtra(IntentKeys.isFromPaySuccessKey,
				false);

		if (isFinished) {
			markExisting();
		}

		String orderId = intent.getStringExtra(IntentKeys.orderIdKey);
		Log.e(TAG, "@@...dev...orderId = " + orderId);
		OrderDetailTask task = new OrderDetailTask(activity);
		Callback callback = new Callback() {

			@Override
			public void onStart() {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onResult(Object result) {
				boolean isSuccess = false;
				// A null result keeps the load-failed text and counts as failure, as does any
				// errorcode other than AppConstants.defaultCode.
				final OrderInfo info = (OrderInfo) result;
				String errorEx = getString(R.string.load_info_failed);
				if (info != null) {
					errorEx = info.msg;
					if (AppConstants.defaultCode.equals(info.errorcode)) {
						isSuccess = true;
						if (null != info) {
							orderInfo = info;
							startStationView.setText(info.departStname);
							endStationView.setText(info.destStname);
							startCity.setText("");
							endCity.setText("");
							// Reformats a yyyyMMdd-prefixed date: "12345678" with departTime
							// "08:30" becomes "1234-56-78 08:30". Shorter or null dates leave the
							// start-time view unchanged.
							if (null != info.departDate) {
								if (info.departDate.length() >= 8) {
									String date = info.departDate.substring(0,
											4)
											+ "-"
											+ info.departDate
													.substring(4, 6)
											+ "-"
											+ info.departDate.substring(6, 8)
											+ " " + info.departTime;
									startTime.setText(date);
								}
							}

							// The price line is built from a string resource and then parsed as
							// HTML, so the resource can style the unit price, count and total.
							priceInfo.setText(Html.fromHtml(getString(
									R.string.msg_order_price, info.unionPrice,
									info.ticketNum, info.totalPrice)));
							orderStatus.setText(getStatusText(info.status));
							orderNo.setText(info.orderId);
							orderTime.setText(info.orderTime);
							custName.setText(info.userName);
							custTel.setText(info.userContact);
							custIdCard.setText(info.idcard);
							ticketNo.setText(info.ticketBarcode);
							ticketPassword.setText(info.ticketSign);

							// Defaults used when the store has no provider data and the code
							// matches none of the fixed codes below.
							String getTicketLimit = "平时1小时，忙时2小时";
							String getTicketNeeded = "身份证号码+电子票号";
							String contactNum = "10000";
							SPInfo spInfo = TicketStore.findSpInfo(activity,
									info.spcode);
							// Store data wins only when its ticket-needed text is non-empty; then
							// all three values come from the store, including a limit or contact
							// that may itself be empty.
							if(!TextUtils.isEmpty(spInfo.getTicketNeeded)){
								getTicketLimit = spInfo.getTicketLimit;
								getTicketNeeded = spInfo.getTicketNeeded;
								contactNum = spInfo.contactNums;
							}else{
								// Fallback table keyed by spcode, setting pickup time limit,
								// required pickup documents and contact number. An unmatched code
								// keeps the three defaults above.
								if ("sp001".equals(info.spcode)) {
									getTicketLimit = "平时1小时，忙时2小时";
									getTicketNeeded = "身份证号码+短信中的取票密码";
									contactNum = "96900";
								} else if ("sp002".equals(info.spcode)) {
									getTicketLimit = "平时30分钟，忙时1小时";
									getTicketNeeded = "身份证号码+电子票号";
									contactNum = "95000（4000000001）";
								} else if ("sp003".equals(info.spcode)) {
									getTicketLimit = "平时30分钟，忙时1小时";
									getTicketNeeded = "身份证号码+电子票号";
									contactNum = "0000-1000001/1000002";
								} else if ("sp004".equals(info.spcode)) {
									getTicketLimit = "平时30分钟，忙时1小时";
									getTicketNeeded = "身份证号码+电子票号";
									contactNum = "10000";
								} else if ("sp005".equals(info.spcode)) {
									getTicketLimit = "平时30分钟，忙时1小时";
									getTicketNeeded = "身份证号码+电子票号";
									contactNum = "0000-1000003";
								} else if ("sp006".equals(info.spcode)) {
									getTicketLimit = "平时30分钟，忙时1小时";
									getTicketNeeded = "身份证号码+电子票号";
									contactNum = "0000-1000004";
								} else if ("sp007".equals(info.spcode)) {
									getTicketLimit = "平时30分钟，忙时1小时";
									getTicketNeeded = "身份证号码+电子票号";
									contactNum = "0000-10000005/10000006";
								} else if ("sp008".equals(info.spcode)) {
									getTicketLimit = "平时30分钟，忙时1小时";
									getTicketNeeded = "身份证号码+电子票号";
									contactNum = "0000-10000007";
								} else if ("sp009".equals(info.spcode)) {
									getTicketLimit = "平时30分钟，忙时1小时";
									getTicketNeeded = "订单号+取票密码";
									contactNum = "0000-1000008";
								} else if ("sp010".equals(info.spcode)) {
									getTicketLimit = "平时30分钟，忙时1小时";
									getTicketNeeded = "电子票号+短信中的取票密码";
									contactNum = "0000-10000009";
								} else if ("sp011".equals(info.spcode)) {
									getTicketLimit = "平时30分钟，忙时2小时";
									getTicketNeeded = "身份证(或订单号+取票密码)";
									contactNum = "10000000000";
								} else if ("sp012".equals(info.spcode)) {
									getTicketLimit = "平时1小时，忙时2小时";
									getTicketNeeded = "身份证/(订单号+取票密码)";
									contactNum = "0000-1000010";
								}
							}
							// sp009 使用固定的取票提示
							if (!"sp009".equals(info.spcode))
								importantNotice.setText(String.format(activity
										.getResources()
										.getString(R.string.important_notice_up_gz),
										getTicketLimit, getTicketNeeded));
							else
								importantNotice
										.setText("请记录取票信息，平时30分钟，忙时1小时前前往乘车车站，通过自助取票机凭订单号+取票密码自助打印车票，或于车站人工窗口凭订单号及取票密码换取纸质车票。");
							// The second notice is filled with the contact number for every
							// provider, including sp009.
							importantNotice2.setText(String.format(
									getResources().getString(
											R.string.important_notice_down_gz),
									contactNum));
						}
					}
				}

				// On failure the scroll content and bottom bar stay in their layout state and the
				// empty-content view is shown; on success both are shown. The progress bar is
				// hidden in both cases.
				if (!isSuccess) {
					if (!TextUtils.isEmpty(errorEx))
						DialogUtil.showToast(activity, errorEx);
					progressBar.setVisibility(View.GONE);
					noContentView.setVisibility(View.VISIBLE);
				} else {
					contentScroll.setVisibility(View.VISIBLE);
					bottomLayout.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
				}
			}
		};
		task.setCallback(callback);
		// Loading is asynchronous; until the callback runs, orderInfo is null and the callback's
		// onStart shows the progress bar.
		task.execute(orderId);
	}

	@Override
	public void onPause() {
		super.onPause();
		BearingAgent.onPagePause(this);
		// Ends the same named event that onResume begins, so each visible period of the page is
		// timed once.
		BearingAgent.endEvent(activity, "wdcp_ddxq_ddxq_jm");
	}

	@Override
	public void onResume() {
		super.onResume();
		BearingAgent.onPageResume(this);
		BearingAgent.beginEvent("wdcp_ddxq_ddxq_jm");
	}
}
