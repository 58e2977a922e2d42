package com.dorrabex.ticket.activity;

import android.view.View;

import com.dorrabex.ticket.R;
import com.dorrabex.ticket.common.AppConstants;
import com.dorrabex.ticket.model.BaseResult;
import com.dorrabex.ticket.task.Callback;

/**
 * Callback for StationPayTask. It reveals the content and sets up the booking bar from openStatus.
 */
final class SchemeDetailAct$2 implements Callback {
	
	final private SchemeDetailAct activity;
	
	SchemeDetailAct$2(SchemeDetailAct schemeDetailAct) {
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
			if (serResult.openStatus != null) {
				activity.rightIcon.setVisibility(View.VISIBLE);
				activity.rightSecondIcon.setVisibility(View.VISIBLE);

				activity.progressBar.setVisibility(View.GONE);
				activity.scrollView.setVisibility(View.VISIBLE);
				activity.bottomLayout.setVisibility(View.VISIBLE);
				// Only "1" makes the bar clickable. Any other value leaves it visible but inert
				// and opens the popup menu.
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

					activity.clearFinishedActivity();
				}
			} else {
				// Success without an openStatus is handled as a failure, so the no-content view is
				// shown.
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
