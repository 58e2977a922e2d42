/*
 * An ImageView used as a divider line, styled only by a background filled with the light_gray2
 * color at construction.
 */
package com.dorrabex.ticket.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dorrabex.ticket.R;

/**
 * 灰色分割线
 */
public class GrayDividerLine extends ImageView {

	public GrayDividerLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(context.getResources().getColor(R.color.light_gray2));
	}
}
