/*
 * Handler that lowers PinnedHeaderListView's autoScrollPosition by one per message, selects that
 * row, and sends itself again after 80 ms while the position was 0 or more.
 */
package com.dorrabex.ticket.view.indexListView;

import android.os.Handler;
import android.os.Message;

final class ScrollHandler extends Handler {
	final PinnedHeaderListView listView;

	ScrollHandler(PinnedHeaderListView view) {
		super();
		this.listView = view;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Starting at 2, the messages select rows 1, 0 and -1, and the fourth message ends the
		// chain.
		if (listView.autoScrollPosition >= 0) {
			listView.autoScrollPosition--;
			listView.setSelection(listView.autoScrollPosition);
			listView.scrollHandler.sendEmptyMessageDelayed(0, 80);
		}
	}
}
