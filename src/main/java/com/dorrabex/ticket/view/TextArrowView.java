/*
 * A RelativeLayout that inflates the text_arrow layout into itself and keeps a reference to its
 * tv_arrow label.
 */
package com.dorrabex.ticket.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrabex.ticket.R;

/**
 * 文字加右箭头视图
 */
public class TextArrowView extends RelativeLayout implements View.OnClickListener {

	private TextView arrowText;

	public TextArrowView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// attachToRoot true adds the inflated views as children of this view, which lets
		// findViewById on the next line find tv_arrow.
		LayoutInflater.from(context).inflate(R.layout.text_arrow, this, true);
		arrowText = (TextView) findViewById(R.id.tv_arrow);


	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
           }
	}


}
