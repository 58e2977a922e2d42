/*
 * A two-segment toggle inflated from two_status_btn_layout: a left text button, a right button
 * group with its own label, and a count badge. A tap on either side goes through onClick to
 * updateState, which swaps backgrounds and text colours, notifies the listener and then records
 * the selected side. The left side starts selected, but the constructor's call runs before any
 * listener can be set, so that initial state is never reported.
 */
package com.dorrabex.ticket.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrabex.ticket.R;

public class TwoStatusBtn extends LinearLayout implements View.OnClickListener {

	private TextView leftButton;
	private LinearLayout rightButton;
	private TextView rightText;
	private RelativeLayout dotCountLayout;

	/**
	 * ARGB strings sharing one RGB; the unselected colour uses alpha 7F, about half opacity,
	 * against FF.
	 */
	private String selectedColor = "#FFDBE6F3";
	private String unselectedColor = "#7FDBE6F3";

	private int selectedBackgroundResId = R.drawable.two_status_btn_selected;
	private int unselectedBackgroundResId = android.R.color.transparent;

	/**
	 * True while the left side is selected; updated only in updateState.
	 */
	private boolean selected;

	private Context context;
	private OnStatusChangeListener listener;

	public TwoStatusBtn(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.two_status_btn_layout,
				this, true);
		this.context = context;
		leftButton = (TextView) findViewById(R.id.btn_left);
		rightButton = (LinearLayout) findViewById(R.id.btn_right);
		rightText = (TextView) findViewById(R.id.tv_right);

		dotCountLayout = (RelativeLayout) findViewById(R.id.dot_count);

		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);

		// 默认选择左边
		updateState(true);
	}

	private void updateState(boolean leftSelected) {
		if (leftSelected) {
			leftButton.setBackgroundResource(selectedBackgroundResId);
			rightButton.setBackgroundResource(unselectedBackgroundResId);
			leftButton.setTextColor(Color.parseColor(selectedColor));
			rightText.setTextColor(Color.parseColor(unselectedColor));
		} else {
			leftButton.setBackgroundResource(unselectedBackgroundResId);
			rightButton.setBackgroundResource(selectedBackgroundResId);
			leftButton.setTextColor(Color.parseColor(unselectedColor));
			rightText.setTextColor(Color.parseColor(selectedColor));
		}
		if (listener != null) {
			listener.onStatusChanged(leftSelected);
		}
		selected = leftSelected;
	}

	/**
	 * Counts of zero or less hide the badge and clear its text. Counts of 100 or more use
	 * text_white_8 rather than text_white_10, so 5 shows in the 10 style and 120 in the 8 style.
	 */
	public final void setDotCount(int count) {
		if (count > 0) {
			dotCountLayout.setVisibility(View.VISIBLE);

			ImageView contentImageView = (ImageView) findViewById(R.id.iv_bg);
			TextView countTextView = (TextView) findViewById(R.id.tv_count);

			contentImageView.setImageResource(R.drawable.e_mine_new_notice_1);
			countTextView.setText(String.valueOf(count));

			// 选择合适字大小显示
			if (count >= 100) {
				countTextView.setTextAppearance(context, R.style.text_white_8);
			}
			else {
				countTextView.setTextAppearance(context, R.style.text_white_10);
			}
		}
		else {
			dotCountLayout.setVisibility(View.GONE);
			TextView countTextView = (TextView) findViewById(R.id.tv_count);
			countTextView.setText("");
		}
	}

	public final void setOnStatusChangeListener(OnStatusChangeListener listener) {
		this.listener = listener;
	}

	public final void setLeftText(String text) {
		leftButton.setText(text);
	}

	public final void setRightText(String text) {
		rightText.setText(text);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.btn_left: {
				// A tap on the side already selected is ignored, so the listener fires only on an
				// actual change.
				if (!selected) {
					updateState(true);
				}
				break;
			}
			case R.id.btn_right: {
				if (selected) {
					updateState(false);
				}
				break;
			}
		}
	}
}
