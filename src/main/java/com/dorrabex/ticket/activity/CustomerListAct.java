/*
 * Lists the stored customers and works as either a picker or a management screen, chosen by the
 * customerSelKey Intent extra read in onCreate. Row taps go to CustomerItemClickListener, which
 * reads pickMode and activity from here. The add icon opens CustomerEditAct with no customer, so
 * that screen starts in add mode. The list is rebuilt from TicketStore in every onResume, so
 * additions, edits and deletions made on the edit screen appear on return.
 */
package com.dorrabex.ticket.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrabex.ticket.R;
import com.dorrabex.ticket.adapter.CustomerAdapter;
import com.dorrabex.ticket.common.IntentKeys;
import com.dorrabex.ticket.data.store.TicketStore;
import com.dorrabex.ticket.model.Customer;
import com.dorrabex.ticket.view.MyProgressBar;

import java.util.List;

public class CustomerListAct extends BaseActivity implements View.OnClickListener {
	private ListView listView;
	private MyProgressBar progressBar;
	private TextView emptyText;
	private LinearLayout listContainer;
	/**
	 * True when launched to choose a customer; it defaults to false, the management mode, when the
	 * extra is missing.
	 */
	boolean pickMode;
	Activity activity;

	@Override
	protected final void initViews() {
		super.initViews();

		leftLayout.setVisibility(View.VISIBLE);
		leftLayout.setOnClickListener(this);
		leftTitle.setText("常用取票人");
		leftIcon.setVisibility(View.VISIBLE);
		leftIcon.setImageResource(R.drawable.icon_back);
		rightLayout.setVisibility(View.VISIBLE);
		rightSecondIcon.setVisibility(View.VISIBLE);
		rightSecondIcon.setImageResource(R.drawable.icon_add);
		rightSecondIcon.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_left:
			onBackPressed();
			break;

		case R.id.iv_rightIcon2:
			Intent intent = new Intent(activity, CustomerEditAct.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.common_list);
		super.onCreate(savedInstanceState);

		activity = this;
		emptyText = (TextView) findViewById(R.id.tv_noContent);
		progressBar = (MyProgressBar) findViewById(R.id.progressBar);
		listView = (ListView) findViewById(android.R.id.list);
		listContainer = (LinearLayout) findViewById(R.id.ll_list);

		listView.setOnItemClickListener(new CustomerItemClickListener(this));

		Intent intent = getIntent();
		pickMode = intent.getBooleanExtra(IntentKeys.customerSelKey, false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A null or empty list shows the empty-content text instead of the list. The progress bar
		// is hidden in both cases because the list is read directly in this call.
		List<Customer> items = TicketStore.getCustomers(activity);
		if (items != null && !items.isEmpty()) {
			CustomerAdapter adapter = new CustomerAdapter(activity, items);
			listView.setAdapter(adapter);
			progressBar.setVisibility(View.GONE);
			emptyText.setVisibility(View.GONE);
			listContainer.setVisibility(View.VISIBLE);
		} else {
			emptyText.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			listContainer.setVisibility(View.GONE);
		}
	}
}
