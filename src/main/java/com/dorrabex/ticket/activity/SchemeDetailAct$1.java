package com.dorrabex.ticket.activity;

import android.text.TextUtils;
import android.view.View;

import com.dorrabex.ticket.common.AppConstants;
import com.dorrabex.ticket.model.SchemePrice;
import com.dorrabex.ticket.task.Callback;
import com.dorrabex.ticket.util.DialogUtil;

/**
 * Callback for SchemePriceTask. It updates the scheme from the lookup, redraws it and then starts
 * the station status check.
 */
final class SchemeDetailAct$1 implements Callback {
	
	final private SchemeDetailAct activity;
	
	SchemeDetailAct$1(SchemeDetailAct schemeDetailAct) {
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
		// A lookup fails when there is no result or errorcode differs from
		// AppConstants.defaultCode. The server's msg is replaced by a fixed text.
		boolean failFlag = schemePrice == null
				|| !AppConstants.defaultCode.equals(schemePrice.errorcode);
		if (!failFlag) {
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
				activity.loadPrice();
			} else {
				// Success without a price shows the no-content view, with no toast.
				activity.progressBar.setVisibility(View.GONE);
				activity.noContentView.setVisibility(View.VISIBLE);
			}
		}

		if (failFlag) {
			msg = "暂无该班次信息，请稍后再试！";
			if (!TextUtils.isEmpty(msg)) {
				DialogUtil.showToast(SchemeDetailAct.activity, msg);
			}
			activity.progressBar.setVisibility(View.GONE);
			activity.noContentView.setVisibility(View.VISIBLE);
		}
	}
}
