/*
 * A LinearLayout that inflates underline_layout and forwards setText to the UnderlineView inside
 * it, so callers never reach into the inflated view.
 */
package com.dorrabex.ticket.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dorrabex.ticket.R;

public class UnderlineLayout extends LinearLayout {

	private UnderlineView underlineView;

	public UnderlineLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.underline_layout, this,
				true);
		underlineView = (UnderlineView) findViewById(R.id.underlineView);
	}

	public final void setText(String text) {
		underlineView.setText(text);
	}
}
