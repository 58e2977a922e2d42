/*
 * Contract the pinned list uses for the first visible row: getSectionType returns 0 to hide the
 * header, 1 to pin it at the top, or 2 to push it up; configureHeader fills the header for that
 * row.
 */
package com.dorrabex.ticket.view.indexListView;

import android.view.View;

public interface PinnedHeaderAdapter {

    int getSectionType(int position);

    void configureHeader(View headerView, int position);
}
