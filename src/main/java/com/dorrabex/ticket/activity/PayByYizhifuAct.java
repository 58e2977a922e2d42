/*
 * Collects an account and password for wallet payment of an order and reports the outcome in
 * dialogs. onCreate reads the scheme, order and customer from the intent, shows the order total
 * and pre-fills the account with the customer's phone. The confirm button checks that both inputs
 * are non-empty before starting YizhifuPayTask with this activity. The dialog and navigation
 * helpers are the task's way back into the screen: showRetryDialog offers to close the page, and
 * goToSuccess forwards the three extras to PaySuccessAct. Page start and end are reported to
 * AppSession on resume and pause.
 */
package com.dorrabex.ticket.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mellerex.analytics.session.AppSession;
import com.dorrabex.ticket.R;
import com.dorrabex.ticket.common.IntentKeys;
import com.dorrabex.ticket.model.Customer;
import com.dorrabex.ticket.model.Order;
import com.dorrabex.ticket.model.PayOrderDto;
import com.dorrabex.ticket.model.Scheme;
import com.dorrabex.ticket.util.DialogUtil;

public class PayByYizhifuAct extends BaseActivity implements View.OnClickListener {

	static final String TAG = PayByYizhifuAct.class.getSimpleName();

	Activity activity;
	ProgressDialog progressDialog;
	private TextView startStationText,priceText;
	EditText accountInput, passwordInput;
	private Button sureButton;

	Scheme scheme;
	com.dorrabex.ticket.model.Order order;
	Customer customer;

	final void showPayFailDialog(PayOrderDto dto) {
		// Prefers dto.reason, then dto.msg, then a generic text. reason is only checked for null,
		// so an empty reason wins over msg and ends up as the bare " 返回上一步？" prompt.
		showRetryDialog(dto.reason == null
				? TextUtils.isEmpty(dto.msg) ? "支付未成功，请重试！" : dto.msg
				: dto.reason);
	}

	final void showRetryDialog(String message) {
		String msg = message;
		// Empty text and the literal "null" both become "", so the prompt never shows the word
		// null.
		if (TextUtils.isEmpty(msg) || "null".equals(msg)) {
			msg = "";
		}
		// 是 cancels the dialog and finishes the page; 否 only dismisses it.
		DialogUtil.showAlertDialog(activity, getString(R.string.alert_tips_title), msg + " 返回上一步？", "是",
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

	final void goToSuccess() {
		Intent intent = new Intent(activity, PaySuccessAct.class);
		intent.putExtra(IntentKeys.selectSchemeKey, scheme);
		intent.putExtra(IntentKeys.orderKey, order);
		intent.putExtra(IntentKeys.customerKey, customer);
		startActivity(intent);
		finish();
	}

	final void showNotBuySuccessDialog() {
		showRetryDialog(getString(R.string.hint_not_buy_success));
	}

	final void showTimeoutDialog() {
		showRetryDialog("支付超时，请重新操作！");
	}

	@Override
	protected final void initViews() {
		super.initViews();

		leftLayout.setVisibility(View.VISIBLE);
		leftLayout.setOnClickListener(this);
		leftIcon.setVisibility(View.VISIBLE);
		leftTitle.setText("订票支付-翼支付");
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
		case R.id.btn_sure:
			// Account is checked first, so with both fields empty only the account toast appears;
			// each failed check returns before any task starts.
			if(TextUtils.isEmpty(accountInput.getText().toString())){
				DialogUtil.showToast(activity, R.string.pay_by_yizhifu_need_account);
				return;
			}
			if(TextUtils.isEmpty(passwordInput.getText().toString())){
				DialogUtil.showToast(activity, R.string.pay_by_yizhifu_need_password);
				return;
			}
			// The task gets this activity, through which it reaches the inputs and the dialog
			// helpers.
			new YizhifuPayTask(this).execute();
			break;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.pay_by_yizhifu);
		super.onCreate(savedInstanceState);
		activity = this;

		startStationText=(TextView) findViewById(R.id.cv_start_station);
		priceText=(TextView) findViewById(R.id.tv_price);
		accountInput =(EditText) findViewById(R.id.et_account);
		passwordInput =(EditText) findViewById(R.id.et_pwd);
		sureButton = (Button) findViewById(R.id.btn_sure);
		sureButton.setOnClickListener(this);
		
		scheme = (Scheme) getIntent().getSerializableExtra(IntentKeys.selectSchemeKey);
		order = (com.dorrabex.ticket.model.Order) getIntent().getSerializableExtra(IntentKeys.orderKey);
		customer = (Customer) getIntent().getSerializableExtra(IntentKeys.customerKey);
		
		// order and customer are dereferenced without checks, so this screen expects both extras
		// to be present.
		priceText.setText("交易金额："+order.totalPrice+"元");
		accountInput.setText(customer.phone);
		// Puts the cursor after the pre-filled phone number so the user can edit from its end.
		accountInput.setSelection(customer.phone.length());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Paired with onPageStart in onResume, so each visible period is reported once.
		AppSession.onPageEnd("YOUR_APP_ID");
	}

	@Override
	public void onResume() {
		super.onResume();
		AppSession.onPageStart();
	}

	
}
