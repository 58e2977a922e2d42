/*
 * Holds one destination-station row's icon, layout and label, tagged on the row so
 * EndStationAdapter can reuse it.
 */
package com.dorrabex.ticket.activity;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 到达站元素view
 */
final class EndStationHolder
{
  ImageView icon;
  LinearLayout row;
  TextView label;
  
  final EndStationAdapter owner;
  
  EndStationHolder(EndStationAdapter owner)
  {
    this.owner = owner;
  }
}
