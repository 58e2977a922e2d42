/*
 * Builds the "More" settings screen, whose rows route taps through one onClick switch: they open
 * other screens, show a share popup and a version-check popup, run a push-service ping, and
 * confirm logout. onCreate binds every row to that switch and sets up the push checkbox. The
 * activity field, set in onCreate, is the context that all anonymous listeners and the ping
 * receiver use. Every user action is also reported as a tracking event, and onResume and onPause
 * bracket a timed page event with the same key.
 */
package com.dorrabex.ticket.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mellerex.analytics.session.AppSession;
import com.mellerex.log.Logger;
import com.dorrabex.ticket.R;
import com.dorrabex.ticket.common.IntentKeys;
import com.dorrabex.ticket.common.ServerUrls;
import com.dorrabex.ticket.data.store.TicketStore;
import com.dorrabex.ticket.sharesdk.SharePopup;
import com.dorrabex.ticket.sharesdk.service.ShareServiceFactory;
import com.dorrabex.ticket.sharesdk.service.api.ShareCallback;
import com.dorrabex.ticket.sharesdk.service.api.WeChatShare;
import com.dorrabex.ticket.sharesdk.service.api.YiXinShare;
import com.dorrabex.ticket.upgrade.UpgradeChecker;
import com.dorrabex.ticket.util.DialogUtil;
import com.dorrabex.ticket.util.FlashUtils;
import com.dorrabex.ticket.view.CornerView;

import us.melretix.bearing.BearingAgent;
import us.melretix.bearing.BearingPush;
import us.melretix.bearing.PushPrefs;

public class MoreActivity extends BaseActivity implements View.OnClickListener {

	static final String TAG = MoreActivity.class.getSimpleName();

	/**
	 * Holds this activity, assigned in onCreate; the listeners and the receiver below use it as
	 * their context, so they must not run before onCreate.
	 */
	Activity activity;

	/**
	 * 联系我们
	 */
	private CornerView contactView;

	/**
	 * 消息中心
	 */
	private CornerView msgCenterView;

	/**
	 * 帮助说明
	 */
	private CornerView helpView;

	/**
	 * 分享
	 */
	private CornerView shareView;

	/**
	 * 升级
	 */
	private CornerView upgradeView;

	/**
	 * 关于
	 */
	private CornerView aboutView;

	/**
	 * 应用推荐
	 */
	private CornerView rcmdAppsView;
	/**
	 * Row that starts the push ping check; onCreate binds it to the same click handler as the
	 * other rows.
	 */
	private CornerView testView;

	/**
	 * 推送开关
	 */
	private CheckBox remindCheckBox;

	/**
	 * 退出登录
	 */
	private TextView logoutView;

	/*
	 * 用于接收百识sdk推送检测响应
	 */
	private BroadcastReceiver pushPingReceiver = new BroadcastReceiver() {
		// Runs once per ping reply. It unregisters itself first, so every ping tap registers the
		// receiver anew, and then shows the result in a dialog built on the delivered context.
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.info(TAG, "ping resp is receiver");
			Logger.d(TAG, "@@...dev...ping resp is receiver");
			activity.unregisterReceiver(this);

			// 弹出提示框，结果返回
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// A reply without an "online" extra counts as not active, because the default passed
			// here is false.
			if (intent.getBooleanExtra("online", false)) {
				Logger.d(TAG, "@@...dev...当前设备已经激活推送服务");
				builder.setMessage("当前设备已经激活推送服务.");
			} else {
				builder.setMessage("当前设备没有激活推送服务.");
			}
			builder.setTitle("提示");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	};

	@Override
	protected final void initViews() {
		super.initViews();
		// Uses the title-bar views inherited from BaseActivity to show a back icon and label;
		// tapping the left area reaches the ll_left case of onClick.
		leftLayout.setVisibility(View.VISIBLE);
		leftLayout.setOnClickListener(this);
		leftTitle.setText("更多");
		leftIcon.setVisibility(View.VISIBLE);
		leftIcon.setImageResource(R.drawable.icon_back);
	}

	@Override
	public void onBackPressed() {
		// The back key and the title-bar back tap both pass through here, so each records the same
		// event after the normal back handling.
		super.onBackPressed();
		BearingAgent.trackEvent(activity, "wdcp_gd_fh_dd");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		/** 返回 */
		case R.id.ll_left:
			onBackPressed();
			break;

		case R.id.ctv_contact:// 联系我们
			startActivity(new Intent(activity, CustomerListAct.class));
			BearingAgent.trackEvent(activity, "wdcp_gd_cyqp_dd");
			break;

		case R.id.ctv_msgCenter:// 消息中心
			// This row only records a tracking event and opens no screen.
			BearingAgent.trackEvent(activity, "wdcp_gd_xxzx_dd");
			break;

		case R.id.ctv_test:
			// The receiver must be registered before ping is sent, so that a reply arriving at
			// once is caught. onReceive and onDestroy unregister it.
			this.registerReceiver(pushPingReceiver, new IntentFilter("bearing.push.ping.resp"));
			BearingPush.ping(this);
			break;

		case R.id.ctv_help:// 帮助说明
			startActivity(new Intent(activity, HelpPage.class));
			BearingAgent.trackEvent(activity, "wdcp_gd_bzsm_dd");
			break;

		case R.id.ctv_share:// 分享该应用
			// Five share types are switched on by number before the callbacks are set. Each
			// callback reuses the same text read from resources below.
			SharePopup shareDialog = new SharePopup(this);
			shareDialog.enableType(501);
			shareDialog.enableType(502);
			shareDialog.enableType(503);
			shareDialog.enableType(504);
			shareDialog.enableType(507);

			final String text = getString(R.string.hint_share);

			shareDialog.setYixinListener(new ShareCallback() {

				@Override
				public void onResult(Object... vaules) {
					// The first callback value is cast to Boolean and passed through as the last
					// argument of shareWebpage. A missing or non-Boolean value would throw here.
					final boolean isCircle = (Boolean) vaules[0];
					ShareServiceFactory.getInstance();
					final YiXinShare yixinApi = ShareServiceFactory.createYiXinShare(activity);
					if (yixinApi.isInstalled()) {
						// The share call runs on a new background thread so it does not block the
						// UI thread. If the app is not installed, a toast is shown and no thread
						// starts.
						new Thread() {
							public void run() {
								yixinApi.shareWebpage("中国电信天翼客运通", text, ServerUrls.appDownloadUrl, isCircle);
							};
						}.start();
					} else {
						DialogUtil.showToast(activity, R.string.yixin_install_msg);
					}
				}
			});

			shareDialog.setWeixinListener(new ShareCallback() {

				@Override
				public void onResult(Object... vaules) {
					final boolean isCircle = (Boolean) vaules[0];
					ShareServiceFactory.getInstance();
					final WeChatShare wechatApi = ShareServiceFactory.createWeChatShare(activity);
					if (wechatApi.isInstalled()) {
						new Thread() {
							public void run() {
								wechatApi.shareWebpage("中国电信天翼客运通", text, ServerUrls.appDownloadUrl, isCircle);
							};
						}.start();
					} else {
						DialogUtil.showToast(activity, R.string.weixin_install_msg);
					}
				}
			});

			shareDialog.setSmsListener(new ShareCallback() {

				@Override
				public void onResult(Object... vaules) {
					ShareServiceFactory.getInstance();
					// The SMS path ignores the callback values and sends one line made of the
					// share text, a label and the download URL.
					ShareServiceFactory.createSender(activity).sendText(
							text + " 客户端下载地址： " + ServerUrls.appDownloadUrl);
				}
			});

			shareDialog.show();
			BearingAgent.trackEvent(activity, "wdcp_gd_fx_dd");
			// 统计事件
			AppSession.onEvent("0730020032", "更多，点击“分享”按钮", null);
			break;

		case R.id.ctv_upgrade:// 检测更新
			LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
			View checkVersionView = layoutInflater.inflate(R.layout.popup_upgrade, null);

			// The popup fills the parent both ways and is created focusable, so it receives the
			// key events that the listener below handles.
			final PopupWindow mPopupWindow = new PopupWindow(checkVersionView, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, true);

			mPopupWindow.setFocusable(true);
			checkVersionView.setFocusableInTouchMode(true);
			checkVersionView.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					Logger.info(TAG, "@@...dev...setOnKeyListener isShowing = " + mPopupWindow.isShowing());
					boolean consumed = false;
					// The back key dismisses a showing popup and is consumed; any other key
					// returns false and passes on.
					if (keyCode == KeyEvent.KEYCODE_BACK && mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
						consumed = true;
					}
					return consumed;
				}
			});

			TextView title = (TextView) checkVersionView.findViewById(R.id.tv);
			LinearLayout linearLayout = (LinearLayout) checkVersionView.findViewById(R.id.ll_content);
			Animation animation = AnimationUtils.loadAnimation(activity, R.anim.menu_in);
			Animation animation2 = AnimationUtils.loadAnimation(activity, R.anim.fade);
			linearLayout.setAnimation(animation);
			title.setAnimation(animation2);

			mPopupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.popup_bg)); // 加上这句后，可以通过按返回键取消popwindow
			mPopupWindow.setOutsideTouchable(true);
			// A touch outside the popup window arrives as ACTION_OUTSIDE, which dismisses it.
			// Touches inside return false and reach the buttons as usual.
			mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean consumed = false;
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						mPopupWindow.dismiss();
						consumed = true;
					}
					return consumed;
				}
			});

			// A failure to show is only logged; the code after this block still fills in the
			// version text and wires both buttons on the popup view.
			try {
				mPopupWindow.showAtLocation((View) activity.findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
				mPopupWindow.update();
			} catch (Exception e) {
				Logger.d(TAG, "@@...dev exception = " + e.getMessage());
			}

			TextView tv_versionInfo = (TextView) checkVersionView.findViewById(R.id.tv_versionInfo);
			// Fills the version text each time the popup opens, before either button can be
			// pressed.
			tv_versionInfo.setText(FlashUtils.readUpdateResource(activity));
			Button btn_checkVersion = (Button) checkVersionView.findViewById(R.id.btn_checkVersion);
			btn_checkVersion.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Hands the check to UpgradeChecker with true as its second argument, then
					// closes the popup whatever that check does.
					UpgradeChecker.checkUpdate(activity, true);
					mPopupWindow.dismiss();
				}
			});

			Button btn_cancel = (Button) checkVersionView.findViewById(R.id.btn_cancel);
			btn_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mPopupWindow.dismiss();
				}
			});

			BearingAgent.trackEvent(activity, "wdcp_gd_gx_dd");

			// 统计事件
			AppSession.onEvent("0730020033", "更多，点击“更新”按钮", null);
			break;

		case R.id.ctv_about:// 关于
			startActivity(new Intent(activity, AboutUsAct.class));
			BearingAgent.trackEvent(activity, "wdcp_gd_gy_dd");

			// 统计事件
			AppSession.onEvent("0730020031", "更多，点击“关于”按钮", null);
			break;

		case R.id.ctv_rcmdApps:// 应用推荐
			Intent intent = new Intent(activity, CommonWebViewAct.class);
			intent.putExtra(IntentKeys.commonWebTitleKey, "应用推荐");
			intent.putExtra(IntentKeys.commonWebUrlKey, "http://203.0.113.10:8901/runner/recommand.jsp");
			startActivity(intent);
			BearingAgent.trackEvent(activity, "wdcp_gd_yy_dd");
			break;

		case R.id.tv_logout:// 安全退出
			DialogUtil.showAlertDialog(activity, getString(R.string.alert_tips_title), " 确定退出登录？", "是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					// Logout stores a null phone number and returns RESULT_OK with no data to the
					// caller before finishing; choosing "no" only cancels the dialog.
					TicketStore.saveTelPhone(activity, null);
					setResult(RESULT_OK, null);
					activity.finish();
				}
			}, true, "否", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so views such as the inherited title bar
		// already exist by the time the base class runs.
		setContentView(R.layout.more_act);
		super.onCreate(savedInstanceState);

		// Assigned before any listener is attached, so every callback created below sees a
		// non-null activity.
		activity = this;

		contactView = (CornerView) findViewById(R.id.ctv_contact);// 联系我们
		msgCenterView = (CornerView) findViewById(R.id.ctv_msgCenter);// 消息中心
		testView = (CornerView) findViewById(R.id.ctv_test);//测试用

		helpView = (CornerView) findViewById(R.id.ctv_help);// 帮助说明
		shareView = (CornerView) findViewById(R.id.ctv_share);// 分享该应用
		upgradeView = (CornerView) findViewById(R.id.ctv_upgrade);// 检测更新
		aboutView = (CornerView) findViewById(R.id.ctv_about);// 关于
		rcmdAppsView = (CornerView) findViewById(R.id.ctv_rcmdApps);// 应用推荐

		remindCheckBox = (CheckBox) findViewById(R.id.cb_remind);// 消息提醒

		logoutView = (TextView) findViewById(R.id.tv_logout);// 安全退出

		contactView.setOnClickListener(this);
		msgCenterView.setOnClickListener(this);
		testView.setOnClickListener(this);

		helpView.setOnClickListener(this);
		shareView.setOnClickListener(this);
		upgradeView.setOnClickListener(this);
		aboutView.setOnClickListener(this);
		rcmdAppsView.setOnClickListener(this);

		// 初始化推送开关状态
		boolean isPushMsg = new PushPrefs(this).isPushEnabled();
		Logger.d(TAG, "@@...dev...init isPushMsg = " + isPushMsg);

		// The box takes its first state from the stored push preference. Because no listener is
		// attached yet, this does not subscribe or unsubscribe.
		if (isPushMsg) {
			remindCheckBox.setChecked(true);
		} else {
			remindCheckBox.setChecked(false);
		}

		// The listener is attached after the box is given its stored state above, so only the
		// user's taps subscribe, unsubscribe and record the tracking event.
		remindCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The event is recorded for both directions, before the subscribe or unsubscribe
				// call.
				BearingAgent.trackEvent(activity, "wdcp_gd_ts_dd");
				if (isChecked) {
					BearingPush.subscribe(activity);
				} else {
					BearingPush.unsubscribe(activity);
				}
			}
		});

		logoutView.setOnClickListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the timed page event begun in onResume under the same key, so each visible period
		// is measured once.
		BearingAgent.onPagePause(this);
		// 功能点 更多
		BearingAgent.endEvent(activity, "wdcp_gd_gd_jm");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the timed event again on every return to the screen, matching the endEvent call
		// in onPause.
		BearingAgent.onPageResume(this);
		// 功能点 更多
		BearingAgent.beginEvent("wdcp_gd_gd_jm");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A ping still waiting for its reply leaves the receiver registered.
		try {
			// If the receiver is not registered, because no ping was sent or its reply already
			// unregistered it, the platform throws IllegalArgumentException, which is caught and
			// ignored here.
			unregisterReceiver(pushPingReceiver);
		} catch (IllegalArgumentException e) {
			// 已收到响应或未检测
		}
	}
}
