/*
 * Shows the details of one bus scheme received through the launching Intent and lets the user book
 * it, share it or toggle it as a favourite. onCreate reads the Scheme; when it has no price,
 * SchemePriceTask fetches the missing fields and PriceLookupCallback merges them before rendering,
 * otherwise showSchemeInfo renders at once. queryStationStatus then asks StationPayTask whether
 * the start station sells tickets. StationStatusCallback reveals the content and either enables
 * the bottom booking bar or disables it and opens the closed-station popup. The static nested
 * callbacks and listeners each hold the activity and read its fields directly, and several also
 * use the static activity field as their Context.
 */
package com.dorrabex.ticket.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mellerex.analytics.session.AppSession;
import com.dorrabex.ticket.R;
import com.dorrabex.ticket.common.AppConstants;
import com.dorrabex.ticket.common.IntentKeys;
import com.dorrabex.ticket.common.ServerUrls;
import com.dorrabex.ticket.data.DataHub;
import com.dorrabex.ticket.data.store.TicketStore;
import com.dorrabex.ticket.model.BaseResult;
import com.dorrabex.ticket.model.Scheme;
import com.dorrabex.ticket.model.SchemeListResult;
import com.dorrabex.ticket.model.SchemePrice;
import com.dorrabex.ticket.sharesdk.SharePopup;
import com.dorrabex.ticket.sharesdk.service.ShareServiceFactory;
import com.dorrabex.ticket.sharesdk.service.api.ShareCallback;
import com.dorrabex.ticket.sharesdk.service.api.WeChatShare;
import com.dorrabex.ticket.sharesdk.service.api.YiXinShare;
import com.dorrabex.ticket.task.Callback;
import com.dorrabex.ticket.task.SchemePriceTask;
import com.dorrabex.ticket.task.StationPayTask;
import com.dorrabex.ticket.util.DensityUtil;
import com.dorrabex.ticket.util.DialogUtil;
import com.dorrabex.ticket.view.CornerView;
import com.dorrabex.ticket.view.MyProgressBar;

import java.util.ArrayList;

import us.melretix.bearing.BearingAgent;

/**
 * Acts as its own click listener, so one onClick dispatches by view id for the title bar buttons,
 * the start station view and the bottom booking bar.
 */
public class SchemeDetailAct extends BaseActivity implements View.OnClickListener {

	/**
	 * Set to the newest instance in onCreate; dialPhone calls, toasts, share services and the
	 * back-to-list listener use it as their Context, so it points at whichever SchemeDetailAct was
	 * created last.
	 */
	public static Activity activity;
	static final String TAG = SchemeDetailAct.class.getSimpleName();

	private CornerView startStationView;
	private TextView endStationView;
	private TextView startCityView;
	private TextView endCityView;
	private TextView startTimeView;
	private ImageView remainTicketsView;

	private TextView schemeNoView;
	private TextView checkEntranceView;
	private TextView parkNoView;
	private TextView busTypeView;
	private TextView priceView;

	private TextView labelCheckEntranceView;
	private TextView labelParkNoView;

	TextView noContentView;
	ScrollView scrollView;
	MyProgressBar progressBar;

	/**
	 * Comes from the Intent and may be null when the extra is absent, in which case nothing is
	 * loaded; PriceLookupCallback writes server values into this same object.
	 */
	Scheme scheme;
	RelativeLayout bottomLayout;
	TextView bottomCenterText;

	/**
	 * Created only in showStationClosedPopup; the popup's key, touch and click listeners
	 * dereference it, which is sound because they are attached to that popup's own views.
	 */
	PopupWindow popupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.scheme_detail_act);
		super.onCreate(savedInstanceState);

		activity = this;

		progressBar = (MyProgressBar) findViewById(R.id.progressBar);
		noContentView = (TextView) findViewById(R.id.tv_noContent);
		scrollView = (ScrollView) findViewById(R.id.sv_content);

		startStationView = (CornerView) findViewById(R.id.cv_start_station);
		endStationView = (TextView) findViewById(R.id.cv_end_station);
		startCityView = (TextView) findViewById(R.id.tv_start_city);
		endCityView = (TextView) findViewById(R.id.tv_end_city);
		startTimeView = (TextView) findViewById(R.id.tv_start_time);
		schemeNoView = (TextView) findViewById(R.id.tv_scheme_no);

		checkEntranceView = (TextView) findViewById(R.id.tv_check_entrance);
		parkNoView = (TextView) findViewById(R.id.tv_park_no);
		labelCheckEntranceView = (TextView) findViewById(R.id.tv_label_check_entrance);
		labelParkNoView = (TextView) findViewById(R.id.tv_label_park_no);

		busTypeView = (TextView) findViewById(R.id.tv_bus_type);
		priceView = (TextView) findViewById(R.id.tv_price);

		remainTicketsView = (ImageView) findViewById(R.id.iv_remain_tickets);

		startStationView.setOnClickListener(this);

		bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
		// The bottom centre area spans the full width and is 50 dp tall, turned into pixels by
		// DensityUtil.dip2px so its height follows screen density.
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				DensityUtil.dip2px(activity, 50.0F));
		RelativeLayout bottomCenterLayout = (RelativeLayout) findViewById(R.id.bottom_center_rl);
		bottomCenterLayout.setLayoutParams(param);
		bottomCenterLayout.setVisibility(View.VISIBLE);
		bottomCenterText = (TextView) findViewById(R.id.bottom_center_tv);
		bottomCenterText.setTextAppearance(activity, R.style.text_white_20);

		// 根据传过来的班次信息，显示其它数据
		Intent intent = getIntent();
		// getSerializableExtra gives null when the caller put nothing under selectSchemeKey; the
		// whole if block is then skipped and the screen keeps its layout-defined state.
		scheme = (Scheme) intent
				.getSerializableExtra(IntentKeys.selectSchemeKey);
		if (scheme != null) {
			// The favourite icon starts from the stored favourite list, and the iv_rightIcon2
			// branch of onClick keeps it in step afterwards.
			if (TicketStore.containsFavScheme(activity, scheme)) {
				rightSecondIcon.setImageResource(R.drawable.icon_fav_added);
			} else {
				rightSecondIcon.setImageResource(R.drawable.icon_fav_normal);
			}

			// With no price yet, the price lookup runs first. PriceLookupCallback then fills in the
			// scheme and calls showSchemeInfo and queryStationStatus itself. With a price already known,
			// the scheme is shown at once and the station status check starts directly.
			if (TextUtils.isEmpty(scheme.price)) {
				SchemePriceTask schemePriceTask = new SchemePriceTask(activity,
						scheme);
				schemePriceTask.setCallback(new PriceLookupCallback(this));
				schemePriceTask.execute();
			} else {
				showSchemeInfo();
				queryStationStatus();
			}
		}
	}

	/**
	 * Copies scheme fields into the views; startStation, startCity and endCity are dereferenced
	 * without checks, so the scheme must carry all three.
	 */
	final void showSchemeInfo() {
		if (scheme != null) {
			startStationView.setText(scheme.startStation.stname);
			endStationView.setText(scheme.destname);
			startCityView.setText(scheme.startCity.cityname);
			endCityView.setText(scheme.endCity.cityName);

			// selectDate is split as characters 0-3, 4-5 and 6-7 joined by dashes, then a space
			// and the time; the length check keeps substring(6, 8) in range, and a null or shorter
			// value leaves the start time view untouched.
			if (scheme.selectDate != null && scheme.selectDate.length() >= 8) {
				StringBuilder sb = new StringBuilder();
				sb.append(scheme.selectDate.substring(0, 4)).append("-");
				sb.append(scheme.selectDate.substring(4, 6)).append("-");
				sb.append(scheme.selectDate.substring(6, 8));
				sb.append(" ").append(scheme.time);
				startTimeView.setText(sb.toString());
			}

			busTypeView.setText(scheme.level);

			// Five or more remaining tickets show icon_more, anything lower shows icon_less; "12"
			// gives more, "3" gives less, and non-numeric text is caught, leaving the layout's
			// image.
			if (!TextUtils.isEmpty(scheme.remaintickets)) {
				try {
					int remainTickets = Integer.parseInt(scheme.remaintickets);
					if (remainTickets >= 5) {
						remainTicketsView
								.setImageResource(R.drawable.icon_more);
					} else {
						remainTicketsView
								.setImageResource(R.drawable.icon_less);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}

			schemeNoView.setText(scheme.no);

			// An empty check-in entrance hides its label and blanks the value, so the row shows
			// nothing rather than a bare caption.
			if (TextUtils.isEmpty(scheme.checkin)) {
				labelCheckEntranceView.setVisibility(View.GONE);
				checkEntranceView.setText("");
			} else {
				labelCheckEntranceView.setVisibility(View.VISIBLE);
				checkEntranceView.setText(scheme.checkin);
			}

			// Same rule for the parking number: label hidden and value blanked when it is empty.
			if (TextUtils.isEmpty(scheme.park)) {
				labelParkNoView.setVisibility(View.GONE);
				parkNoView.setText("");
			} else {
				labelParkNoView.setVisibility(View.VISIBLE);
				parkNoView.setText(scheme.park);
			}

			// The price label is prefixed only when a price exists; an empty price shows a blank
			// view.
			String price =TextUtils.isEmpty(scheme.price) ? ""
					: activity.getString(R.string.label_price) + scheme.price;
			priceView.setText(price);
		}
	}

	/**
	 * 查询车站开通状态
	 */
	final void queryStationStatus() {
		// The station code is startStation.spcode, or the scheme's own spcode when that is empty.
		// StationStatusCallback handles the result and decides whether booking is enabled.
		StationPayTask stationPayTask = new StationPayTask(activity);
		// Called only with a non-null scheme, from onCreate's else branch or from
		// PriceLookupCallback after a successful lookup; ownerdepot is passed as the second task
		// argument.
		stationPayTask.setCallback(new StationStatusCallback(this));
		stationPayTask
				.execute(TextUtils.isEmpty(scheme.startStation.spcode) ? scheme.spcode
						: scheme.startStation.spcode, scheme.ownerdepot);
	}

	/**
	 * Shared by the title bar back button and the hardware BACK key, so both log the same event
	 * before finishing.
	 */
	private void goBack() {
		BearingAgent.trackEvent(activity, "bcxq_bcxq_fh_dd");
		finish();
	}

	/**
	 * Sets up the title bar: back on the left, share and favourite icons on the right, all routed
	 * to onClick by view id.
	 */
	@Override
	protected final void initViews() {
		super.initViews();

		leftLayout.setVisibility(View.VISIBLE);
		leftLayout.setOnClickListener(this);
		leftIcon.setVisibility(View.VISIBLE);
		leftTitle.setText("班次详情");

		rightLayout.setVisibility(View.VISIBLE);
		rightIcon.setImageResource(R.drawable.icon_share);
		rightIcon.setOnClickListener(this);
		rightSecondIcon.setImageResource(R.drawable.icon_fav_normal);
		rightSecondIcon.setOnClickListener(this);

	}

	/**
	 * Shows a full-screen popup anchored at the bottom of the root view. It is called from
	 * StationStatusCallback when the station status is not "1".
	 */
	public final void showStationClosedPopup() {
		// The popup covers the whole window (MATCH_PARENT both ways) and is created focusable.
		LayoutInflater layoutInflater = (LayoutInflater) activity
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(
				R.layout.scheme_detail_popup_menu, null); // 自定义布局
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		// Focus on both the window and its content lets the content's key listener
		// (PopupBackKeyListener) receive BACK.
		popupWindow.setFocusable(true);
		popupView.setFocusableInTouchMode(true);

		popupView.setOnKeyListener(new PopupBackKeyListener(this));
		TextView textView = ((TextView) popupView.findViewById(R.id.tv));

		LinearLayout ll = ((LinearLayout) popupView.findViewById(R.id.ll_content));

		// Both animations are attached with setAnimation, so they play when the views are first
		// drawn inside the shown popup.
		Animation animation = AnimationUtils.loadAnimation(activity,
				R.anim.menu_in);
		Animation animation2 = AnimationUtils.loadAnimation(activity,
				R.anim.fade);
		ll.setAnimation(animation);
		textView.setAnimation(animation2);

		// A background plus outside-touchable lets ACTION_OUTSIDE reach the touch interceptor
		// (PopupOutsideTouchListener).
		popupWindow.setBackgroundDrawable(SchemeDetailAct.this.getResources()
				.getDrawable(R.drawable.popup_bg));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchInterceptor(new PopupOutsideTouchListener(this));

		// Anchored to the root view with Gravity.BOTTOM and zero offsets; update() applies the
		// focus, background and touch settings made before showing.
		popupWindow.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM, 0,
				0); // 设置layout在PopupWindow中显示的位置
		popupWindow.update();

		((TextView) popupView.findViewById(R.id.tv_back_scheme_list))
				.setOnClickListener(new BackToListClickListener(this));

		// The consult-phone row appears only when the start station has a phone number; without
		// one the popup offers just the back-to-list action.
		if (scheme != null && scheme.startStation != null
				&& !TextUtils.isEmpty(scheme.startStation.phone)) {
			TextView stationTextView = (TextView) popupView
					.findViewById(R.id.tv_station);
			stationTextView.setVisibility(View.VISIBLE);
			stationTextView.setText(activity.getResources().getString(
					R.string.station_consult_phone, scheme.startStation.stname));

			LinearLayout phone_ll = ((LinearLayout) popupView
					.findViewById(R.id.ll_phone));
			phone_ll.setVisibility(View.VISIBLE);
			phone_ll.setOnClickListener(new DialStationClickListener(this));
			((TextView) popupView.findViewById(R.id.tv_phone))
					.setText(" " + scheme.startStation.phone);
		}
	}

	/**
	 * Trims the number and opens the dialer pre-filled through a tel: URI; ACTION_DIAL does not
	 * place the call itself. A null number does nothing, and any exception, such as no activity
	 * handling the Intent, is printed and swallowed.
	 */
	public static void dialPhone(Activity activity, String phoneNumber) {
		if (phoneNumber != null) {
			try {
				phoneNumber = phoneNumber.trim();

				activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + phoneNumber)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	/**
	 * Closes the page timing and the event begun in onResume; the two methods must stay paired
	 * with the same event id.
	 */
	@Override
	public void onPause() {
		super.onPause();
		BearingAgent.onPagePause(this);
		BearingAgent.endEvent(activity, "bcxq_bcxq_bcxq_jm");
		AppSession.onPageEnd("0730020066");
	}

	/**
	 * Starts the page timing and the event that onPause ends, so each visible period of the screen
	 * is measured once.
	 */
	@Override
	public void onResume() {
		super.onResume();
		BearingAgent.onPageResume(this);
		BearingAgent.beginEvent("bcxq_bcxq_bcxq_jm");
		AppSession.onPageStart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_left:
			goBack();
			break;
		// StationDetailAct gets the scheme's station, area and destination codes when a scheme
		// exists, and leftCheckedKey is always passed.
		case R.id.cv_start_station:
			BearingAgent.trackEvent(activity, "bcxq_bcxq_cfz_dd");

			Intent intent = new Intent(this, StationDetailAct.class);
			if (scheme != null) {
				intent.putExtra(IntentKeys.spCodeKey, scheme.spcode);
				intent.putExtra(IntentKeys.areaDepotKey, scheme.areadepot);
				intent.putExtra(IntentKeys.destCodeKey, scheme.destcode);
			}
			intent.putExtra(IntentKeys.leftCheckedKey, true);
			startActivity(intent);
			break;

		case R.id.bottom_layout:
			// This case is reachable only after StationStatusCallback got openStatus "1". It expects
			// scheme, startCity, startStation and endCity to be non-null.
			Intent intent1 = new Intent(this, OrderConfirmAct.class);
			intent1.putExtra(IntentKeys.selectSchemeKey, scheme);
			startActivity(intent1);
			BearingAgent.trackEvent(activity, "bcxq_bcxq_dp_dd");

			// The event payload joins five fields with "|": start city plus start station, end
			// city plus destination, selectDate, time and scheme number.
			StringBuilder sb = new StringBuilder();
			sb.append(scheme.startCity.cityname).append(
					scheme.startStation.stname);
			sb.append("|").append(scheme.endCity.cityName)
					.append(scheme.destname);
			sb.append("|").append(scheme.selectDate);
			sb.append("|").append(scheme.time);
			sb.append("|").append(scheme.no);
			AppSession.onEvent("0730020014", "点击“订票”按钮",
					sb.toString());
			break;

		// Analytics for the share tap is logged even when there is no scheme to share.
		case R.id.iv_rightIcon1:
			BearingAgent.trackEvent(activity, "bcxq_bcxq_fx_dd");
			// Without a scheme there is nothing to share.
			if (scheme == null) {
				break;
			}

			SharePopup sharePopup = new SharePopup(this);
			sharePopup.enableType(501);
			sharePopup.enableType(503);
			sharePopup.enableType(507);

			// The share text falls back to label_unknown for the price and a fixed unknown marker
			// for the date, unlike showSchemeInfo, which leaves those views blank or unchanged.
			String price = TextUtils.isEmpty(scheme.price) ? getString(R.string.label_unknown)
					: activity.getString(R.string.label_price) + scheme.price;
			String date = "未知";
			if (scheme.selectDate != null && scheme.selectDate.length() >= 8) {
				StringBuilder dateSb = new StringBuilder();
				dateSb.append(scheme.selectDate.substring(0, 4)).append("-");
				dateSb.append(scheme.selectDate.substring(4, 6)).append("-");
				dateSb.append(scheme.selectDate.substring(6, 8));
				dateSb.append(" ").append(scheme.time);
				date = dateSb.toString();
			}

			// One text is built here and handed to all three share callbacks, so every channel
			// sends the same message.
			final String shareText = "您好，由" + scheme.startStation.stname + "开往"
					+ scheme.destname + "的班车，单价为" + price + "，发车时间为"
					+ date + "。【示例出行】";

			sharePopup.setYixinListener(new YiXinShareCallback(this, shareText));

			sharePopup.setWeixinListener(new WeChatShareCallback(this, shareText));

			sharePopup.setSmsListener(new SmsShareCallback(this, shareText));

			sharePopup.show();

			break;

		// Toggles the favourite: a stored scheme is removed through TicketStore, otherwise it is
		// written into the favourite list by hand below.
		case R.id.iv_rightIcon2:
			BearingAgent.trackEvent(activity, "bcxq_bcxq_sc_dd");

			if (scheme != null) {
				if (TicketStore.containsFavScheme(activity, scheme)) {
					// The icon always shows the stored state: after a failed removal it stays on
					// icon_fav_added.
					if (TicketStore.removeFavScheme(activity, scheme)) {
						DialogUtil.showToast(activity, "取消收藏成功！");
						rightSecondIcon
								.setImageResource(R.drawable.icon_fav_normal);
					} else {
						DialogUtil.showToast(activity, "取消收藏失败！");
						rightSecondIcon
								.setImageResource(R.drawable.icon_fav_added);
					}
				} else {
					// 加入收藏列表，新收藏的放在最前面
					boolean added = false;
					DataHub.getInstance();
					// Favourites live as a JSON SchemeListResult string in the preference store;
					// the list is parsed, the scheme is inserted at index 0 and the whole list is
					// serialized and written back.
					String favJson = DataHub.getPreferenceStore(activity).getFavScheme();
					if (!TextUtils.isEmpty(favJson)) {
						SchemeListResult favResult = com.mellerex.json.JsonUtils.fromJson(favJson,
								SchemeListResult.class);
						// When parsing yields null or a null list, added stays false and the user
						// sees the failure toast.
						if (favResult != null && favResult.schemes != null
								&& favResult.schemes.size() >= 0) {
							favResult.schemes.add(0, scheme);
							String newJson = com.mellerex.json.JsonUtils.toJson(favResult);
							DataHub.getInstance();
							added = DataHub.getPreferenceStore(activity).setFavScheme(newJson);
						}
					} else {
						// With no stored JSON yet, a new one-element list is written.
						ArrayList<Scheme> favList = new ArrayList<Scheme>();
						favList.add(scheme);
						SchemeListResult favResult = new SchemeListResult();
						favResult.schemes = favList;
						String newJson = com.mellerex.json.JsonUtils.toJson(favResult);
						DataHub.getInstance();
						added = DataHub.getPreferenceStore(activity).setFavScheme(newJson);
					}

					// The toast and icon depend only on whether the preference write reported
					// success.
					if (added) {
						DialogUtil.showToast(activity, "收藏成功！");
						rightSecondIcon
								.setImageResource(R.drawable.icon_fav_added);
					} else {
						DialogUtil.showToast(activity, "收藏失败！");
						rightSecondIcon
								.setImageResource(R.drawable.icon_fav_normal);
					}
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Handles the price lookup result; onStart shows the progress bar, which stays visible on
	 * success until StationStatusCallback hides it.
	 */
	static final class PriceLookupCallback implements Callback {
		
		final private SchemeDetailAct activity;
		
		PriceLookupCallback(SchemeDetailAct schemeDetailAct) {
			this.activity = schemeDetailAct;
		}

		@Override
		public void onStart() {
			activity.progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onResult(Object result) {
			SchemePrice schemePrice = (SchemePrice) result;
			String msg = schemePrice == null ? null : schemePrice.msg;
			// Success needs a non-null result whose errorcode equals AppConstants.defaultCode; a
			// null result or any other code is failure.
			boolean failFlag = schemePrice == null
					|| !AppConstants.defaultCode.equals(schemePrice.errorcode);
			if (!failFlag) {
				// A successful reply without a price is treated as no data: the no-content view
				// appears without a toast.
				if (!TextUtils.isEmpty(schemePrice.price)) {
					// 更新信息
					if (!TextUtils.isEmpty(schemePrice.no))
						activity.scheme.no = schemePrice.no;
					if (!TextUtils.isEmpty(schemePrice.checkin))
						activity.scheme.checkin = schemePrice.checkin;
					if (!TextUtils.isEmpty(schemePrice.park))
						activity.scheme.park = schemePrice.park;
					if (!TextUtils.isEmpty(schemePrice.price))
						activity.scheme.price = schemePrice.price;

					activity.showSchemeInfo();
					activity.queryStationStatus();
				} else {
					activity.progressBar.setVisibility(View.GONE);
					activity.noContentView.setVisibility(View.VISIBLE);
				}
			}

			if (failFlag) {
				// The server message is replaced by this fixed text, so the toast always shows it
				// on failure.
				msg = "暂无该班次信息，请稍后再试！";
				if (!TextUtils.isEmpty(msg)) {
					DialogUtil.showToast(SchemeDetailAct.activity, msg);
				}
				activity.progressBar.setVisibility(View.GONE);
				activity.noContentView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Handles the station status reply and decides whether booking is possible; a null reply keeps
	 * failFlag true and shows the no-content view.
	 */
	static final class StationStatusCallback implements Callback {
		
		final private SchemeDetailAct activity;
		
		StationStatusCallback(SchemeDetailAct schemeDetailAct) {
			this.activity = schemeDetailAct;
		}

		@Override
		public void onStart() {
			activity.progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onResult(Object result) {
			boolean failFlag = true;
			BaseResult serResult = (BaseResult) result;
			String msg = activity.getString(R.string.load_info_failed);
			if (serResult != null) {
				msg = serResult.msg;
				failFlag = !AppConstants.defaultCode.equals(serResult.errorcode);
			}

			if (!failFlag) {
				// A successful reply without openStatus counts as failure; with a status the
				// details become visible whether or not the station is open.
				if (serResult.openStatus != null) {
					activity.rightIcon.setVisibility(View.VISIBLE);
					activity.rightSecondIcon.setVisibility(View.VISIBLE);

					activity.progressBar.setVisibility(View.GONE);
					activity.scrollView.setVisibility(View.VISIBLE);
					activity.bottomLayout.setVisibility(View.VISIBLE);
					// Only status "1" wires the bottom bar to onClick; any other value removes the
					// listener, shows the disabled background and opens the closed-station popup.
					if ("1".equals(serResult.openStatus)) {
						activity.bottomLayout.setOnClickListener(activity);
						activity.bottomLayout
								.setBackgroundResource(R.drawable.bottom_layout_selector);
						activity.bottomCenterText.setText("订票");
					} else {
						activity.bottomLayout.setOnClickListener(null);
						activity.bottomLayout
								.setBackgroundResource(R.drawable.bottom_bg_disable);
						activity.bottomCenterText.setText("订票");

						activity.showStationClosedPopup();
					}
				} else {
					failFlag = true;
					activity.progressBar.setVisibility(View.GONE);
					activity.noContentView.setVisibility(View.VISIBLE);
				}
			}

			if (failFlag) {
				activity.progressBar.setVisibility(View.GONE);
				activity.noContentView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Lets BACK close the popup while it is showing; returning false otherwise leaves the key
	 * unconsumed.
	 */
	static final class PopupBackKeyListener implements View.OnKeyListener {
		
		final private SchemeDetailAct activity;
		
		PopupBackKeyListener(SchemeDetailAct schemeDetailAct) {
			this.activity = schemeDetailAct;
		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean flag = false;
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (activity.popupWindow.isShowing()) {
					activity.popupWindow.dismiss();
					flag = true;
				}
			}
			return flag;
		}
	}

	/**
	 * A touch outside the popup dismisses it and is consumed; every other touch returns false and
	 * reaches the popup content normally.
	 */
	static final class PopupOutsideTouchListener implements View.OnTouchListener {
		
		final private SchemeDetailAct activity;
		
		PopupOutsideTouchListener(SchemeDetailAct schemeDetailAct) {
			this.activity = schemeDetailAct;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
				activity.popupWindow.dismiss();
				return true;
			}
			return false;
		}
	}

	static final class BackToListClickListener implements View.OnClickListener {
		
		final private SchemeDetailAct activity;
		
		BackToListClickListener(SchemeDetailAct schemeDetailAct) {
			this.activity = schemeDetailAct;
		}

		@Override
		public void onClick(View v) {
			// Closes the popup, then finishes the screen through the static reference.
			activity.popupWindow.dismiss();
			// finish only schedules the activity's end, so the static reference is still a usable
			// Context for the analytics call that follows.
			SchemeDetailAct.activity.finish();
			BearingAgent.trackEvent(SchemeDetailAct.activity, "bcxq_zxts_fhbc_dd");
		}
	}

	/**
	 * Attached only when the start station has a phone, so scheme.startStation.phone is non-empty
	 * when this runs.
	 */
	static final class DialStationClickListener implements View.OnClickListener {
		
		final private SchemeDetailAct activity;
		
		DialStationClickListener(SchemeDetailAct schemeDetailAct) {
			this.activity = schemeDetailAct;
		}

		@Override
		public void onClick(View v) {
			SchemeDetailAct.dialPhone(SchemeDetailAct.activity, activity.scheme.startStation.phone);
			activity.popupWindow.dismiss();
			BearingAgent.trackEvent(SchemeDetailAct.activity, "bcxq_zxts_dh_dd");
		}
	}

	/**
	 * Shares through YiXinShare; the popup passes whether to include an image as result[0], which
	 * must be a Boolean or unboxing fails.
	 */
	static final class YiXinShareCallback implements ShareCallback {
		
		final private SchemeDetailAct activity;
		
		YiXinShareCallback(SchemeDetailAct schemeDetailAct, final String shareText) {
			this.activity = schemeDetailAct;
			this.shareText = shareText;
		}
		
		private final String shareText;

		@Override
		public void onResult(Object... result) {
			boolean useImage = (Boolean) result[0];

			ShareServiceFactory.getInstance();
			final YiXinShare yixinShareService = ShareServiceFactory
					.createYiXinShare(SchemeDetailAct.activity);

			// When the app is missing, a toast asks the user to install it and nothing is shared.
			if (!yixinShareService.isInstalled()) {
				DialogUtil.showToast(SchemeDetailAct.activity,
						R.string.yixin_install_msg);
			} else {
				// The share call runs on a new thread, off the UI thread that delivered this
				// callback.
				Thread shareThread = new YiXinShareThread(this,
						yixinShareService, shareText, useImage);
				shareThread.start();
			}
		}
	}

	/**
	 * Carries the service, text and image flag to a background thread and shares a webpage with a
	 * fixed title, the text and the app download link.
	 */
	static final class YiXinShareThread extends Thread {
		
		final private YiXinShareCallback owner;
		
		YiXinShareThread(YiXinShareCallback owner,
				final YiXinShare yixinShareService, final String shareText,
				final boolean useImage) {
			this.owner = owner;
			this.shareService = yixinShareService;
			this.shareText = shareText;
			this.useImage = useImage;
		}
		
		private final YiXinShare shareService;
		private final String shareText;
		private final boolean useImage;

		@Override
		public void run() {
			shareService.shareWebpage(
							"示例通讯示例出行",
							shareText,
							ServerUrls.appDownloadUrl,
							useImage);
		}
	}

	/**
	 * Same flow as YiXinShareCallback, with WeChatShare and its own install message.
	 */
	static final class WeChatShareCallback implements ShareCallback {
		
		final private SchemeDetailAct activity;
		
		WeChatShareCallback(SchemeDetailAct schemeDetailAct, final String shareText) {
			this.activity = schemeDetailAct;
			this.shareText = shareText;
		}
		
		private final String shareText;

		@Override
		public void onResult(Object... result) {
			boolean useImage = (Boolean) result[0];

			ShareServiceFactory.getInstance();
			final WeChatShare weixinShareService = ShareServiceFactory
					.createWeChatShare(SchemeDetailAct.activity);

			if (!weixinShareService.isInstalled()) {
				DialogUtil.showToast(SchemeDetailAct.activity,
						R.string.weixin_install_msg);
			} else {
				Thread shareThread = new WeChatShareThread(this,
						weixinShareService, shareText, useImage);
				shareThread.start();
			}
		}
	}

	/**
	 * Background thread for the WeChat share, using the same fixed title and download link as the
	 * YiXin thread.
	 */
	static final class WeChatShareThread extends Thread {
		final private WeChatShareCallback owner;
		WeChatShareThread(WeChatShareCallback owner,
				final WeChatShare weixinShareService,
				final String shareText, final boolean useImage) {
			this.owner = owner;
			
			this.weixinService = weixinShareService;
			this.shareText = shareText;
			this.useImage = useImage;
		}
		
		private final WeChatShare weixinService;
		private final String shareText;
		private final boolean useImage;

		@Override
		public void run() {
			weixinService
					.shareWebpage(
							"示例通讯示例出行",
							shareText,
							ServerUrls.appDownloadUrl,
							useImage);
		}
	}

	/**
	 * Ignores the result arguments and sends the share text, followed by the app download link, by
	 * SMS on the calling thread.
	 */
	static final class SmsShareCallback implements ShareCallback {
		
		final private SchemeDetailAct activity;
		
		SmsShareCallback(SchemeDetailAct schemeDetailAct, final String shareText) {
			this.activity = schemeDetailAct;
			this.shareText = shareText;
		}
		
		private final String shareText;

		@Override
		public void onResult(Object... result) {
			ShareServiceFactory.getInstance();
			ShareServiceFactory
					.createSender(SchemeDetailAct.activity)
					.sendText(shareText
							+ " 客户端下载地址： "
							+ ServerUrls.appDownloadUrl);
		}
	}

}
