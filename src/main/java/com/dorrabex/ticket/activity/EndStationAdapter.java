/*
 * Supplies the destination-station grid with one grid_item row per DestStationDto, showing its
 * stationName. getView inflates a row only when no convertView is offered and caches its children
 * in an EndStationHolder set as the view tag, so recycled rows reuse them. It then applies the
 * optional first-item highlight and the icon rule. getItem returns the station at a position, and
 * item IDs are positions.
 */
package com.dorrabex.ticket.activity;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrabex.ticket.R;
import com.dorrabex.ticket.model.DestStationDto;

import java.util.List;

/**
 * 到达站adapter
 * */
final class EndStationAdapter extends BaseAdapter
{
  private List<DestStationDto> stations;
  /** 方便起见，保存EndStationAct对象，以便View元素获取 */
  final EndStationAct stationAct;
  /** group view 布局加载器 */
  private LayoutInflater inflater;
  /** true 高亮显示第一个元素  false 不高亮显示第一个元素 */
  private boolean highlightFirst;
  
  /**
   * @param highlightFirst true 高亮显示第一个元素  false 不高亮显示第一个元素
   * */
  public EndStationAdapter(EndStationAct stationAct, List stations, boolean highlightFirst)
  {
    this.stationAct = stationAct;
    this.stations = stations;
    this.inflater = this.stationAct.activity.getLayoutInflater();
    this.highlightFirst = highlightFirst;
  }
  
  public final DestStationDto getStation(int index)
  {
    return stations.get(index);
  }
  
  public final int getCount()
  {
    return stations.size();
  }
  
  public final Object getItem(int arg0)
  {
    return getStation(arg0);
  }
  
  public final long getItemId(int arg0)
  {
    return arg0;
  }
  
  /**
   * Every row, new or recycled, has its icon and label set again, since a recycled convertView
   * still shows an earlier station. The icon is INVISIBLE, keeping its space, for even indices
   * such as 0, 2 and 4, and visible for 1, 3 and 5.
   */
  public final View getView(int index, View convertView, ViewGroup parent)
  {
    EndStationHolder holder = null;
    View view = null;
    if (convertView == null)
    {
      // 实例化holder对象
      holder = new EndStationHolder(this);
      // 引用布局文件
      view = inflater.inflate(R.layout.grid_item, null);
      holder.row = (LinearLayout) view.findViewById(R.id.ll);
      holder.icon = (ImageView) view.findViewById(R.id.iv);
      holder.label = (TextView) view.findViewById(R.id.tv);
      view.setTag(holder);
    }
    else
    {
      view = convertView;
      // 也可以通过convertView取到相应的holder，利用缓存机制优化代码
      holder = (EndStationHolder) view.getTag();
    }
    // When highlightFirst is false, no colours are touched and the layout defaults stay. Index 0
    // gets a blue label with white text. Other indices get the selector row background, no label
    // background and the focus text colours, which undoes a highlight left on a recycled row.
    if (highlightFirst)
    {
      if (index == 0)
      {
        holder.label.setBackgroundColor(stationAct.activity.getResources().getColor(R.color.common_blue));
        holder.label.setTextColor(Color.WHITE);
      }
      else
      {
        holder.row.setBackgroundResource(R.drawable.grid_item_selector);
        holder.label.setBackgroundResource(0);
        holder.label.setTextColor(stationAct.activity.getResources().getColorStateList(R.drawable.black_text_focus));
      }
    }
    // 下标为偶数时隐藏图标
    if (index % 2 == 0)
    {holder.icon.setVisibility(View.INVISIBLE);}
    else
    {holder.icon.setVisibility(View.VISIBLE);}
    holder.label.setText(stations.get(index).stationName);
    return view;
  }
}
