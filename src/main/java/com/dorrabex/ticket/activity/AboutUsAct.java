/*
 * Shows a static about-us page whose only control is the title bar's left area, which closes the
 * screen; the back key also just finishes it.
 */
package com.dorrabex.ticket.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.dorrabex.ticket.R;

/**
 * 关于我们
 */
public class AboutUsAct extends BaseActivity implements OnClickListener {
	private static final String TAG = AboutUsAct.class.getSimpleName();

	@Override
	protected final void initViews() {
		super.initViews();
		leftLayout.setVisibility(View.VISIBLE);
		leftLayout.setOnClickListener(this);
		leftIcon.setVisibility(View.VISIBLE);
		leftTitle.setText("关于我们");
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

		default:
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before super.onCreate, because the base onCreate calls initViews,
		// which looks up the title-bar views in this layout.
		setContentView(R.layout.about_us_act);
		super.onCreate(savedInstanceState);

	}
}
