/*
 * A loading indicator inflated from progress_bar_layout, with a text label and an image whose
 * background is a frame animation. Changing visibility applies the same value to both children,
 * then starts or stops that animation half a second later. Both constructors inflate the same
 * layout.
 */
package com.dorrabex.ticket.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrabex.ticket.R;

public class MyProgressBar extends LinearLayout {
	
	private TextView loadingText;
	public ImageView runningCarView;
	
	public MyProgressBar(Context context) {
		super(context);
		
		LayoutInflater.from(context).inflate(R.layout.progress_bar_layout, this, true);
		loadingText = (TextView) findViewById(R.id.tv);
		runningCarView = (ImageView) findViewById(R.id.iv_running_car);
	}
	
	public MyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater.from(context).inflate(R.layout.progress_bar_layout, this, true);
		loadingText = (TextView) findViewById(R.id.tv);
		runningCarView = (ImageView) findViewById(R.id.iv_running_car);
	}
	
	public final void showLoading() {
		loadingText.setText(R.string.loading_text);
	}
	
	@Override
	public void setVisibility(int value) {
		super.setVisibility(value);
		runningCarView.setVisibility(value);
		loadingText.setVisibility(value);
		
		// The 500 ms post uses a Handler on the calling thread, which must have a Looper, and the
		// image background must be an AnimationDrawable for the cast.
		if (value == View.VISIBLE) {
			new Handler().postDelayed(new Runnable() {
				public final void run() {
					((AnimationDrawable) runningCarView.getBackground()).start();
				}
			}, 500);
		}
		else {
			new Handler().postDelayed(new Runnable() {
				public final void run() {
					((AnimationDrawable) runningCarView.getBackground()).stop();
				}
			}, 500);
		}
	}
}
