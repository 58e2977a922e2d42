/*
 * Screen for adding a new ticket-collecting customer, or for editing one passed in the launching
 * Intent, with a delete action in edit mode. onCreate reads the Intent extra into editedCustomer,
 * which decides the mode: null means add, otherwise the fields are prefilled. Saving validates the
 * three fields, rewrites the stored customer list as JSON through PreferenceStore, updates the
 * saved latest customer if it was the one edited, and returns the new customer as the result
 * before finishing. CustomerDeleteListener does the deleting and reads activity and editedCustomer
 * from this class.
 */
package com.dorrabex.ticket.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mellerex.analytics.session.AppSession;
import com.mellerex.json.JsonUtils;
import com.dorrabex.ticket.R;
import com.dorrabex.ticket.common.AppConstants;
import com.dorrabex.ticket.common.IntentKeys;
import com.dorrabex.ticket.data.store.PreferenceStore;
import com.dorrabex.ticket.data.store.TicketStore;
import com.dorrabex.ticket.model.Customer;
import com.dorrabex.ticket.model.CustomerResult;
import com.dorrabex.ticket.util.DialogUtil;
import com.dorrabex.ticket.util.IdCardUtils;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class CustomerEditAct extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Set to this in onCreate; the delete listener uses it as the Context for the stores and to
	 * finish the screen.
	 */
	Activity activity;
	/**
	 * Customer from the launching Intent; null puts the screen in add mode, which also hides the
	 * delete icon in onResume.
	 */
	Customer editedCustomer;

	private EditText custNameEdit;
	private EditText custPhoneEdit;
	private EditText custIdCardEdit;
	private Button commitButton;

	@Override
	protected final void initViews() {
		super.initViews();

		leftLayout.setVisibility(View.VISIBLE);
		leftLayout.setOnClickListener(this);
		leftTitle.setText("编辑取票人");
		leftIcon.setVisibility(View.VISIBLE);
		leftIcon.setImageResource(R.drawable.icon_back);
		rightLayout.setVisibility(View.VISIBLE);
		rightIcon.setVisibility(View.VISIBLE);
		rightIcon.setImageResource(R.drawable.icon_del);
		rightIcon.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_left:
			onBackPressed();
			break;

		// The delete icon asks for confirmation first, and only the confirm button is given a
		// listener.
		case R.id.iv_rightIcon1:
			DialogUtil
					.showAlertDialog(activity,
							this.getString(R.string.alert_tips_title),
							"确定要删除该取票人吗？",
							this.getString(R.string.alert_dialog_yes),
							new CustomerDeleteListener(this), true,
							this.getString(R.string.alert_dialog_cancel), null);
			break;

		case R.id.btn_commit:
			boolean innerIsRight = true;
			String custName = custNameEdit.getEditableText().toString();
			String custPhone = custPhoneEdit.getEditableText().toString();
			String custIdCard = custIdCardEdit.getEditableText().toString();

			// Fields are checked in order and only the first failure is reported. The name must be
			// non-empty. The phone must match an optional +86 or 86 prefix followed by 1 and ten
			// digits, so 13812345678 and +8613812345678 pass while 1381234567 fails. The ID number
			// must pass IdCardUtils.
			if (TextUtils.isEmpty(custName)) {
				DialogUtil.showToast(activity, "请输入取票人姓名！");
				innerIsRight = false;
			} else if (TextUtils.isEmpty(custPhone)
					|| !Pattern.compile("^((\\+{0,1}86){0,1})1[0-9]{10}")
							.matcher(custPhone).matches()) {
				DialogUtil.showToast(activity, R.string.login_phonenum_is_wrong);
				innerIsRight = false;
			} else if (TextUtils.isEmpty(custIdCard)
					|| !IdCardUtils.isValidIdCard(custIdCard)) {
				DialogUtil.showToast(activity, "请输入正确的身份证号！");
				innerIsRight = false;
			}

			if (innerIsRight) {
				Customer customer = new Customer();
				customer.name = custNameEdit.getEditableText().toString();
				customer.phone = custPhoneEdit.getEditableText().toString();
				customer.idCard = custIdCardEdit.getEditableText().toString();

				CustomerResult result;
				String handleName;

				if (editedCustomer != null) {
					result = new CustomerResult();
					result.initToDefault();
					List<Customer> customers = TicketStore.getCustomers(activity);
					// replace the edited entry with the new data at the same position
					for (int i = 0; i < customers.size(); i++) {
						if (customers.get(i).equals(editedCustomer)) {
							customers.remove(i);
							customers.add(i, customer);
						}
					}
					result.cusList = customers;
					PreferenceStore.getInstance(activity).setCommonCustomers(
							JsonUtils.toJson(result));
					handleName = "更新";
				} else {
					result = new CustomerResult();
					result.initToDefault();
					List<Customer> customers = TicketStore.getCustomers(activity);
					// Adding first looks for an equal customer; a duplicate leaves storage
					// untouched and sets errorcode "01" with a message instead.
					boolean exists = false;
					Iterator<Customer> iterator = customers.iterator();
					while (iterator.hasNext()) {
						if (iterator.next().equals(customer)) {
							exists = true;
							break;
						}
					}
					if (exists) {
						result.errorcode = "01";
						result.msg = "已存在此联系人";
					} else {
						// new entries go to the top of the list
						customers.add(0, customer);
						result.cusList = customers;
						PreferenceStore.getInstance(activity).setCommonCustomers(
								JsonUtils.toJson(result));
					}
					handleName = "添加";
				}

				String tip = null;
				// A success tip uses the verb chosen above; otherwise, as in the duplicate case,
				// the result's msg is shown.
				if (AppConstants.defaultCode.equals(result.errorcode)) {
					tip = handleName + "联系人成功！";
				} else {
					tip = result.msg;
				}

				DialogUtil.showToast(activity, tip);

				Customer latestCustomer = TicketStore
						.getLatestCustomer(CustomerEditAct.this.activity);

				// If the customer being edited is also the saved latest customer, it is replaced
				// with the new data so the remembered choice keeps current details.
				if (latestCustomer != null
						&& latestCustomer.equals(editedCustomer)) {
					TicketStore.saveCustomer(CustomerEditAct.this.activity,
							customer);
				}

				// The new customer is returned with RESULT_OK whenever validation passed,
				// including when the add was rejected as a duplicate.
				Intent intent = new Intent();
				intent.putExtra(IntentKeys.customerKey, customer);
				CustomerEditAct.this.setResult(RESULT_OK, intent);
				CustomerEditAct.this.finish();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.customer_edit);
		super.onCreate(savedInstanceState);

		activity = this;

		custNameEdit = (EditText) findViewById(R.id.et_custName);
		custPhoneEdit = (EditText) findViewById(R.id.et_custTel);
		custIdCardEdit = (EditText) findViewById(R.id.et_custID);
		commitButton = (Button) findViewById(R.id.btn_commit);
		commitButton.setOnClickListener(this);

		Intent intent = getIntent();
		editedCustomer = (Customer) intent
				.getSerializableExtra(IntentKeys.customerKey);

		if (editedCustomer != null) {
			custNameEdit.setText(editedCustomer.name);
			custPhoneEdit.setText(editedCustomer.phone);
			custIdCardEdit.setText(editedCustomer.idCard);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		AppSession.onPageEnd("0730020074");
	}

	@Override
	public void onResume() {
		super.onResume();
		AppSession.onPageStart();

		// Add mode has nothing to delete, so the delete icon is hidden.
		if (editedCustomer == null) {
			rightIcon.setVisibility(View.GONE);
		}
	}

}
