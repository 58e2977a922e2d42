/*
 * A TextView that always reports itself focused, so marquee-ellipsized text keeps scrolling even
 * when another view holds focus.
 */
package com.dorrabex.ticket.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AlwaysMarqueeTextView extends TextView {
	
	public AlwaysMarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean isFocused() {
		return true;
	}
}
