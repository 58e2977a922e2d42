/*
 * Caches the pinned header's title layout, created once in IndexListView.configureHeader and kept
 * as the header's tag.
 */
package com.dorrabex.ticket.view.indexListView;

import com.dorrabex.ticket.view.UnderlineLayout;

final class HeaderHolder {
	public UnderlineLayout titleLayout;
}
