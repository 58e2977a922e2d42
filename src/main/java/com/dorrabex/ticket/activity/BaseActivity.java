/*
 * Base for the app's screens: it looks up a shared title bar (left back area, centre switch, right
 * icons and switch) once the content view exists. It also lets a shared "key_is_finished" flag in
 * the in-memory cache close stale screens. The flag is checked on restart or state restore.
 * Subclasses must call setContentView before super.onCreate, and a screen that called markExisting
 * clears the flag instead of closing.
 */
package com.dorrabex.ticket.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrabex.ticket.R;
import com.dorrabex.ticket.data.DataHub;
import com.dorrabex.ticket.data.memory.MemoryCache;
import com.dorrabex.ticket.view.TwoStatusBtn;

/**
 * Activity基类
 */
public abstract class BaseActivity extends Activity {
	/** 是否为已经存在的activity */
	protected boolean exists = false;

	// 左边
	protected LinearLayout leftLayout;
	protected ImageView leftIcon;
	protected TextView leftTitle;

	// 中间
	protected TwoStatusBtn titleSwitch;

	// 右边上方
	protected LinearLayout rightLayout;
	/** 右边上方第一个图标 */
	protected ImageView rightIcon;

	protected ImageView rightSecondIcon;
	// 右边下方
	protected TwoStatusBtn rightSwitch;

	private static final String logTag = BaseActivity.class.getSimpleName();

	/** 清除已结束退出的activity */
	private void clearFinishedActivity() {

		Log.e(logTag, "@@...dev clearAcivity!" + getClass().getSimpleName());
		// 取缓存结束处理
		DataHub.getInstance();
		MemoryCache memoryCache = DataHub.getMemoryCache();
		Boolean isFinished = (Boolean) memoryCache.get("key_is_finished");
		if (isFinished != null) {
			Log.e(logTag, "@@...dev clearAcivity! isFinished = " + isFinished);
			Log.e(logTag, "@@...dev clearAcivity! isExist = " + exists);
			// 判断是否要结束
			if (isFinished && !exists) {
				finish();
				return;
			}
			if (exists) {
				memoryCache.put("key_is_finished", false);
			}
		}
	}

	/**
	 * Each view is null when the current layout lacks its id, so subclasses only touch the views
	 * their layout contains.
	 */
	protected void initViews() {

		// 左边
		leftLayout = (LinearLayout) findViewById(R.id.ll_left);
		leftIcon = (ImageView) findViewById(R.id.iv_leftIcon1);
		leftTitle = (TextView) findViewById(R.id.tv_leftIcon2);

		// 中间
		titleSwitch = (TwoStatusBtn) findViewById(R.id.twoStatusBtn);

		// 右边上方
		rightLayout = (LinearLayout) findViewById(R.id.ll_right1);
		rightIcon = (ImageView) findViewById(R.id.iv_rightIcon1);
		rightSecondIcon = (ImageView) findViewById(R.id.iv_rightIcon2);

		// 右边下方
		rightSwitch = (TwoStatusBtn) findViewById(R.id.twoStatusBtn_right);
	}

	/** 标记该页面已存在内存中 */
	public final void markExisting() {
		exists = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, so the subclass's content view, set earlier, is already in
		// place for the lookups.
		initViews();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		// Checked before the rest of the restart, so a screen that should close finishes instead
		// of coming back.
		clearFinishedActivity();
		super.onRestart();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		clearFinishedActivity();
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {

		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
