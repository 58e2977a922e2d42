/*
 * A LinearLayout holding indicator settings: a count of four shared by all instances through a
 * static field, normal and selected drawable ids, and wrap-content RelativeLayout parameters.
 * Otherwise it adds nothing to the parent's behaviour.
 */
package com.dorrabex.ticket.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorrabex.ticket.R;

public class IndicatorLayout extends LinearLayout {

	private static int indicatorCount = 4;

	private int indicatorResId = R.drawable.indicator;
	private int selectedIndicatorResId = R.drawable.indicator_selected;

	RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.WRAP_CONTENT,
			RelativeLayout.LayoutParams.WRAP_CONTENT);

	public IndicatorLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
