/*
 * Shows a bank payment page in a WebView and turns payment outcomes into dialogs or a jump to the
 * success screen. onCreate reads the scheme, order and customer from the launching intent and only
 * then starts WapEncodeTask with this activity. Back, the left header and the right icon each
 * start a PayQueryTask instead of closing the screen directly. Failure paths all end in
 * showRetryDialog, whose 是 button finishes the activity; success paths end in goToSuccess, which
 * passes the same three extras on to PaySuccessAct.
 */
package com.dorrabex.ticket.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.dorrabex.ticket.R;
import com.dorrabex.ticket.common.IntentKeys;
import com.dorrabex.ticket.data.store.TicketStore;
import com.dorrabex.ticket.model.Customer;
import com.dorrabex.ticket.model.Order;
import com.dorrabex.ticket.model.SPInfo;
import com.dorrabex.ticket.model.Scheme;
import com.dorrabex.ticket.model.Station;
import com.dorrabex.ticket.util.DialogUtil;

public class PayByWapBankAct extends BaseActivity implements View.OnClickListener {

	static final String TAG = PayByWapBankAct.class.getSimpleName();

	Activity activity;
	ProgressDialog progressDialog;

	WebView webView;
	ProgressBar progressBar;
	String fromPage;
	private Scheme scheme;
	Order order;
	Customer customer;
	
	/**
	 * Set to true only by onPaySuccess; jumpOnBack decides in showResultOrSuccess whether a result
	 * opens the success screen instead of the retry dialog.
	 */
	boolean payDone;
	boolean jumpOnBack = false;
	String lastMessage = "";
	/**
	 * Starts true; disableRetry is the only place here that clears it.
	 */
	boolean retryEnabled = true;

	/**
	 * 根据返回的信息和结果码生成失败提示，并询问用户是否返回上一步
	 */
	final void showPayFailDialog(String message, String resultCode) {
		// A non-empty message gets "，请重试!" appended; an empty or null one falls back to the
		// generic text. The in-progress check runs before the result-code check, so "支付进行中" with
		// code "3" still gets the generic text and not the contact hint.
		String msg = !TextUtils.isEmpty(message) ? message + "，请重试!" : "支付未成功，请重试!";
		if ("支付进行中".equals(message)) {
			msg = "支付未成功，请重试!";
		} else if ("3".equals(resultCode)) {
			msg = buildFailMessage();
		}
		showRetryDialog(msg);
	}

	/**
	 * 提示用户此次支付失败的原因，询问用户“是否返回上一步”
	 */
	final void showRetryDialog(String message){
		String msg = message;
		// A literal "null" string is treated like an empty one, so the dialog then reads only "
		// 返回上一步？".
		if(TextUtils.isEmpty(msg) || "null".equals(msg)){
			msg = "";
		}
		// 是 cancels the dialog and finishes this screen; 否 only cancels it and leaves the user on
		// the payment page.
		DialogUtil.showAlertDialog(activity, getString(R.string.alert_tips_title), msg+" 返回上一步？", "是",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						finish();
					}
				}, true, "否", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
	}

	final void showResultOrSuccess(String message) {
		if (!jumpOnBack) {
			showRetryDialog(message);
		} else {
			goToSuccess();
		}
	}

	private void handleLeftBack() {
		// Back does not close the screen here: it runs a payment query and passes the id of the
		// left header, just as the right icon passes its own id.
		new PayQueryTask(this).execute(R.id.ll_left);
	}

	final void goToSuccess(){
		// Forwards exactly the extras onCreate read, so PaySuccessAct can show the trip and order;
		// finish() drops this page from the back stack.
		Intent intent = new Intent(activity, PaySuccessAct.class);
		intent.putExtra(IntentKeys.selectSchemeKey,  scheme);
		intent.putExtra(IntentKeys.orderKey, order);
		intent.putExtra(IntentKeys.customerKey, customer);
		startActivity(intent);
		finish();
	}

	final String buildFailMessage() {
		String failTip = "对不起，您的车票购买未成功，请联系10000号反应情况。";
		String spcode = scheme.spcode;
		SPInfo spInfo = null;

		// The SP info is looked up through the most recently stored station's spcode, while the
		// branch below uses the scheme's spcode; the two come from different sources.
		Station currentStation = TicketStore.getRecentStation(activity);
		if (currentStation != null && currentStation.spcode != null) {
			spInfo = TicketStore.findSpInfo(activity, currentStation.spcode);
		}

		// With no SP info found, the default tip is returned unchanged.
		if (spInfo != null) {
			if (TextUtils.isEmpty(spInfo.contactNums)) {
				// Used only when the SP info has no contact numbers. Each of the twelve spcodes
				// formats the same resource with its own contact text. An spcode outside the list,
				// or a null one (equals on a constant never throws), keeps the default tip.
				if ("sp001".equals(spcode)) {
					failTip = String.format(
							activity.getResources().getString(R.string.hint_not_buy_success_ngz),
							"90001");
				} else if ("sp002".equals(spcode)) {
					failTip = String.format(
							activity.getResources().getString(R.string.hint_not_buy_success_ngz),
							"90002（4000000002）");
				} else if ("sp003".equals(spcode)) {
					failTip = String.format(
							activity.getResources().getString(R.string.hint_not_buy_success_ngz),
							"0000-0000003/0000004");
				} else if ("sp004".equals(spcode)) {
					failTip = String.format(
							activity.getResources().getString(R.string.hint_not_buy_success_ngz),
							"10000");
				} else if ("sp005".equals(spcode)) {
					failTip = String.format(
							activity.getResources().getString(R.string.hint_not_buy_success_ngz),
							"0000-0000005");
				} else if ("sp006".equals(spcode)) {
					failTip = String.format(
							activity.getResources().getString(R.string.hint_not_buy_success_ngz),
							"0000-0000006");
				} else if ("sp007".equals(spcode)) {
					failTip = String.format(
							activity.getResources().getString(R.string.hint_not_buy_success_ngz),
							"0000-00000007/00000008");
				} else if ("sp008".equals(spcode)) {
					failTip = String.format(
							activity.getResources().getString(R.string.hint_not_buy_success_ngz),
							"0000-00000009");
				} else if ("sp009".equals(spcode)) {
					failTip = String.format(
							activity.getResources().getString(R.string.hint_not_buy_success_ngz),
							"0000-0000010");
				} else if ("sp010".equals(spcode)) {
					failTip = String.format(
							activity.getResources().getString(R.string.hint_not_buy_success_ngz),
							"0000-00000011");
				} else if ("sp011".equals(spcode)) {
					failTip = String.format(
							activity.getResources().getString(R.string.hint_not_buy_success_ngz),
							"00000000012");
				} else if ("sp012".equals(spcode)) {
					failTip = String.format(
							activity.getResources().getString(R.string.hint_not_buy_success_ngz),
							"0000-0000013");
				}
			} else {
				// Contact numbers stored on the SP info take priority over the per-spcode list.
				failTip = String.format(activity.getResources().getString(R.string.hint_not_buy_success_ngz),
						spInfo.contactNums);
			}
		}
		return failTip;
	}

	final void showSpFailDialog() {
		showRetryDialog(buildFailMessage());
	}

	final void disableRetry() {
		retryEnabled = false;
	}

	final void showTimeoutDialog() {
		showRetryDialog("支付超时，请重新操作！");
	}

	final void onPaySuccess() {
		payDone = true;
		goToSuccess();
	}

	@Override
	protected final void initViews() {
		super.initViews();
		
		leftLayout.setVisibility(View.VISIBLE);
		leftLayout.setOnClickListener(this);
		leftIcon.setVisibility(View.VISIBLE);
		leftTitle.setText("订单支付");
		rightLayout.setVisibility(View.VISIBLE);
		rightIcon.setVisibility(View.VISIBLE);
		rightIcon.setOnClickListener(this);
	}
	
	@Override
	public void onBackPressed() {
		handleLeftBack();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ll_left:
			handleLeftBack();
			break;
		case R.id.iv_rightIcon1:
			new PayQueryTask(this).execute(R.id.iv_rightIcon1);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so any view lookups made during the base
		// class's setup already see this layout.
		setContentView(R.layout.pay_by_wapbank);
		super.onCreate(savedInstanceState);
		activity=this;
		
		webView = (WebView) findViewById(R.id.wv1);
		// JavaScript is enabled because the bank page is loaded into this WebView.
		webView.getSettings().setJavaScriptEnabled(true);
		
		progressBar = (ProgressBar) findViewById(R.id.pb);

		fromPage = getIntent().getStringExtra(IntentKeys.bankIdKey);
		scheme = (Scheme) getIntent().getSerializableExtra(IntentKeys.selectSchemeKey);
		order = (Order) getIntent().getSerializableExtra(IntentKeys.orderKey);
		customer = (Customer) getIntent().getSerializableExtra(IntentKeys.customerKey);

		// Started last, after all intent extras are in the fields, because the task receives this
		// activity.
		new WapEncodeTask(this).execute();
	}

}
