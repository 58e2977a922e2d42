/*
 * Lays out a section list, a letter strip on the right and a centred hint letter as one view.
 * setCities records each initial with its section row, and setAdapter plugs in the
 * IndexListAdapter, which has one row per section. Both must come from the same city list so that
 * row positions and letters line up. Touching the strip jumps to that letter's row, and touching
 * or scrolling flashes the letter for 500 ms through HideHintTask. As PinnedHeaderAdapter, this
 * view tells the list how to place and title its pinned header.
 */
package com.dorrabex.ticket.view.indexListView;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrabex.ticket.R;
import com.dorrabex.ticket.model.EndCity;
import com.dorrabex.ticket.util.DensityUtil;
import com.dorrabex.ticket.view.UnderlineLayout;
import com.dorrabex.ticket.view.UnderlineView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IndexListView extends RelativeLayout implements OnScrollListener,
		IndexTouchListener, PinnedHeaderAdapter {

	private Context context;
	private IndexListAdapter adapter;
	private PinnedHeaderListView listView;
	private IndexView indexView;

	TextView hintView = null;
	/**
	 * These three are filled together in setCities: letterPositions maps an initial to its row,
	 * sectionPositions holds the rows in order, and letters holds the initials in order.
	 */
	private HashMap<String, Integer> letterPositions = new HashMap<String, Integer>();
	private ArrayList<Integer> sectionPositions = new ArrayList<Integer>();
	private ArrayList<String> letters = new ArrayList<String>();

	private Handler handler = new Handler();
	private HideHintTask hideHintTask = new HideHintTask(this, (byte) 0);

	/**
	 * The last first-visible row seen by onScroll. It starts at 0, so sitting at the top does not
	 * flash the hint.
	 */
	private int firstVisibleItem = 0;
	/**
	 * True while a finger is on the letter strip; it stops onScroll from replacing the letter that
	 * the touch is showing.
	 */
	private boolean touching = false;

	/**
	 * Same upper-cased first-character rule as IndexListAdapter, so the letters match that
	 * adapter's sections; cityPinyin must be non-empty.
	 */
	private static String getInitial(EndCity city) {
		return String.valueOf(city.cityPinyin.charAt(0)).toUpperCase();
	}

	public IndexListView(Context context) {
		this(context, null);
	}

	public IndexListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IndexListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		// 初始化控件
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		listView = new PinnedHeaderListView(context);
		listView.setLayoutParams(params);
		// 滚动监听，用于更新hinter view和指示器位置的指定
		listView.setOnScrollListener(this);
		// 滚动时没有选中的效果
		listView.setCacheColorHint(Color.parseColor("#00000000"));
		// 没分割线
		listView.setDivider(null);
		// headerView一直在顶部
		if (listView instanceof PinnedHeaderListView) {
			PinnedHeaderListView pinnedListView = listView;
			pinnedListView.setHeaderView(LayoutInflater.from(context).inflate(
					R.layout.head_view, this, false));
			// adapter一直节目顶部View
			pinnedListView.setHeaderAdapter(this);
		}
		addView(listView);

		RelativeLayout.LayoutParams indexParams = new RelativeLayout.LayoutParams(
				DensityUtil.dpToPx(context, 25), LayoutParams.MATCH_PARENT);
		indexParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		indexView = new IndexView(getContext());
		indexView.setListener(this);
		indexView.setLayoutParams(indexParams);
		addView(indexView);

		// hint view
		int itemSize = DensityUtil.dpToPx(context, 100);
		RelativeLayout.LayoutParams hintParams = new RelativeLayout.LayoutParams(
				itemSize, itemSize);
		hintParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		hintView = new TextView(context);
		hintView.setLayoutParams(hintParams);
		hintView.setGravity(Gravity.CENTER);
		hintView.setTextColor(Color.parseColor("#3399ff"));
		hintView.setBackgroundColor(Color.parseColor("#33333333"));
		hintView.setVisibility(View.GONE);
		hintView.setTextSize(60);
		addView(hintView);
	}

	/**
	 * Returns 0 for a position without a row, 2 when position is the row just before the next
	 * section start, and 1 otherwise. With sectionPositions [0,1,2], positions 0 and 1 give 2 and
	 * position 2 gives 1. An empty list gives 0.
	 */
	@Override
	public final int getSectionType(int position) {
		int result = 0;// type of gone
		if (position >= 0 && position < sectionPositions.size()) {
			int nextSectionStart = -1;
			int length = sectionPositions.size();
			// The loop stops at the first start above position, or leaves nextSectionStart at the
			// last start when none is above.
			for (int i = 0; i < length; i++) {
				nextSectionStart = sectionPositions.get(i);
				if (nextSectionStart > position) {
					break;
				}
			}
			// setCities fills sectionPositions with 0, 1, 2 and so on, so every row but the last
			// gives 2 and the last gives 1.
			if (nextSectionStart != -1 && position == --nextSectionStart) {
				result = 2;
			} else
				result = 1;
		}
		return result;
	}

	@Override
	public final void configureHeader(View header, int position) {
		// The holder is kept on the header's tag, so findViewById runs only on the first call.
		HeaderHolder holder = (HeaderHolder) header.getTag();
		if (holder == null) {
			holder = new HeaderHolder();
			holder.titleLayout = (UnderlineLayout) header
					.findViewById(R.id.tv_index);
			header.setTag(holder);
		}

		UnderlineView view = (UnderlineView) holder.titleLayout
				.findViewById(R.id.underlineView);
		String historyCity = context.getString(R.string.recent);
		String selectText = context.getString(R.string.recent_select_cities);
		String hotCity = context.getString(R.string.hot);
		String hotText = context.getString(R.string.hot_cities);
		// The title width follows its text: 120 dp for the recent text, 80 dp for hot, and 17 dp
		// for a single letter. updateHeader calls this only for types 1 and 2, which keep position
		// inside letters.
		if (historyCity.equals(letters.get(position))) {
			// titleParams gets new LayoutParams on every call; no earlier value is reused.
			titleParams = new LinearLayout.LayoutParams(
					DensityUtil.dpToPx(context, 120),
					LinearLayout.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(titleParams);
			view.setText(selectText);
		} else if (hotCity.equals(letters.get(position))) {
			titleParams = new LinearLayout.LayoutParams(
					DensityUtil.dpToPx(context, 80),
					LinearLayout.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(titleParams);
			view.setText(hotText);
		} else {
			titleParams = new LinearLayout.LayoutParams(
					DensityUtil.dpToPx(context, 17),
					LinearLayout.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(titleParams);
			view.setText(letters.get(position));
		}
	}

	private LinearLayout.LayoutParams titleParams;

	/**
	 * This adapter only supplies the rows; the header and strip letters come from setCities.
	 */
	public final void setAdapter(IndexListAdapter adapter) {
		if (listView != null) {
			this.adapter = adapter;
			listView.setAdapter(adapter);
		}
	}

	@Override
	public final void onLetterTouch(TouchAction action, String letter) {
		// DOWN and MOVE set touching, and UP, which arrives with an empty letter, clears it.
		if (action == TouchAction.ACTION_DOWN
				|| action == TouchAction.ACTION_MOVE) {
			touching = true;
		} else
			touching = false;
		// A letter with no entry, including the empty string sent on UP, changes nothing else.
		if (letterPositions.get(letter) != null) {
			// 如果此段下有内容
			int position = letterPositions.get(letter);
			listView.setSelection(position);
			if (hintView != null) {
				hintView.setText(letter);
				hintView.setVisibility(View.VISIBLE);
				// Removing the pending hide before posting it again restarts the 500 ms timer, so
				// the hint stays while letters keep changing and hides 500 ms after the last
				// change.
				handler.removeCallbacks(hideHintTask);
				handler.postDelayed(hideHintTask, 500);
			}
		}
	}

	/**
	 * cities must be non-null. Initials A,A,B,C give letters [A,B,C], sectionPositions [0,1,2] and
	 * letterPositions A→0, B→1, C→2. An initial that comes back after a different one gets a new
	 * section and overwrites its earlier entry in letterPositions.
	 */
	public final void setCities(List<EndCity> cities) {
		// 首字母的位置索引
		int section = 0;
		letterPositions.clear();
		sectionPositions.clear();
		letters.clear();
		int count = cities.size();
		for (int i = 0; i < count; i++) {
			String currentChar = getInitial(cities.get(i));

			// The " " before index 0 makes the first city open a section unless its initial is
			// itself a space.
			String previousChar = (i - 1) >= 0 ? getInitial(cities.get(i - 1))
					: " ";
			if (!previousChar.equals(currentChar)) {
				letterPositions.put(currentChar, section);
				sectionPositions.add(section);
				letters.add(currentChar);
				// 索引+1
				section++;
			}
		}
		if (indexView != null) {
			// IndexView keeps this same list object, so a later setCities clears and refills what
			// the strip holds.
			indexView.setLetters(letters);
		}
	}

	@Override
	public void onScroll(AbsListView v, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (v instanceof PinnedHeaderListView) {
			PinnedHeaderListView pinnedListView = (PinnedHeaderListView) v;

			// The header is updated on every scroll callback, before the hint logic runs.
			pinnedListView.updateHeader(firstVisibleItem);
		}
		if (!touching) {
			int index = listView.getFirstVisiblePosition();
			if (this.firstVisibleItem != index) {
				// 只有在滚动的时候才会弹出
				this.firstVisibleItem = index;
				if (hintView != null) {
					// The row index is used directly as the letter index, which holds because the
					// adapter has one row per section.
					hintView.setText(letters.get(index));
					hintView.setVisibility(View.VISIBLE);
					handler.removeCallbacks(hideHintTask);
					handler.postDelayed(hideHintTask, 500);
				}
			}
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
