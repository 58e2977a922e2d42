/*
 * Caches one grid row's icon, layout and label, so EndCityAdapter can reuse recycled rows without
 * new lookups.
 */
package com.dorrabex.ticket.activity;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 城市列表元素view
 */
final class EndCityHolder
{
  ImageView icon;
  LinearLayout line;
  TextView label;
  
  final EndCityAdapter owner;
  
  EndCityHolder(EndCityAdapter owner)
  {
    this.owner = owner;
  }
}
