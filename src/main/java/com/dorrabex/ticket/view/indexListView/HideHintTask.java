/*
 * Runnable that IndexListView posts with a delay to hide its centred hint letter; the
 * byte-argument constructor ignores the byte and only forwards to the private one.
 */
package com.dorrabex.ticket.view.indexListView;

import android.view.View;

final class HideHintTask implements Runnable {
	final IndexListView indexList;

	private HideHintTask(IndexListView indexList) {
		this.indexList = indexList;
	}

	HideHintTask(IndexListView indexList, byte b) {
		this(indexList);
	}

	@Override
	public final void run() {
		indexList.hintView.setVisibility(View.GONE);
	}
}
