/*
 * Keeps a search row's layout and label, stored as the row's tag by SearchCityAdapter for reuse.
 */
package com.dorrabex.ticket.activity;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 城市列表元素view
 */
final class SearchCityHolder
{
  LinearLayout row;
  TextView label;
  final SearchCityAdapter owner;
  
  SearchCityHolder(SearchCityAdapter owner)
  {
    this.owner = owner;
  }
}
