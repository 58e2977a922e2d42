/*
 * Caches the title and grid views of one section row so IndexListAdapter.getView looks them up
 * only when a row is first inflated.
 */
package com.dorrabex.ticket.view.indexListView;

import com.dorrabex.ticket.view.MyGridView;
import com.dorrabex.ticket.view.UnderlineLayout;

final class IndexItemHolder {
	final IndexListAdapter adapter;
	UnderlineLayout titleLayout;
	MyGridView gridView;

	IndexItemHolder(IndexListAdapter adapter) {
		super();
		this.adapter = adapter;
	}
}
