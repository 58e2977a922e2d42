/*
 * Supplies the city grid with one grid_item row per EndCity. getView inflates a row only when no
 * convertView is offered and caches the row's children in an EndCityHolder stored as the view tag,
 * so recycled rows skip findViewById. It then applies the optional first-item highlight, the icon
 * rule and the city name. getItem returns the EndCity at a position, and item IDs are simply
 * positions.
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
import com.dorrabex.ticket.model.EndCity;

import java.util.List;

/**
 * 城市列表view adapter
 */
final class EndCityAdapter extends BaseAdapter
{
  /** 表示是否高亮显示第一个元素 */
  private boolean highlightFirst;
  private List<EndCity> cities;
  /** 方便起见，保存EndCityAct对象，以便View元素获取 **/
  final EndCityAct cityAct;
  /** group view 布局加载器 */
  private LayoutInflater inflater;
  
  /**
   * @param highlightFirst true 高亮显示第一个元素  false 不高亮显示
   */
  public EndCityAdapter(EndCityAct cityAct, List cities, boolean highlightFirst)
  {
    this.cityAct = cityAct;
    this.cities = cities;
    this.inflater = this.cityAct.activity.getLayoutInflater();
    this.highlightFirst = highlightFirst;
  }
  
  public final EndCity getCity(int index)
  {
    // 城市信息
    return cities.get(index);
  }
  
  public final int getCount()
  {
    // 城市数目
    return cities.size();
  }
  
  public final Object getItem(int arg0)
  {
    return getCity(arg0);
  }
  
  public final long getItemId(int arg0)
  {
    return arg0;
  }
  
  /**
   * Every row, new or recycled, gets its icon visibility and name set again, because a recycled
   * convertView still shows the previous row. The icon is INVISIBLE, which keeps its space, when
   * index is a multiple of 4: for example 0, 4 and 8 hide it, while 1, 2 and 3 show it.
   */
  public final View getView(int index, View convertView, ViewGroup parent)
  {
    EndCityHolder holder = null;
    View view = null;
    if (null == convertView)
    {
      // 实例化holder对象
      holder = new EndCityHolder(this);
      // 引用布局文件
      view = inflater.inflate(R.layout.grid_item, null);
      holder.line = (LinearLayout) view.findViewById(R.id.ll);
      holder.icon = (ImageView) view.findViewById(R.id.iv);
      holder.label = (TextView) view.findViewById(R.id.tv);
      view.setTag(holder);
    }
    else
    {
      // 也可以通过convertView取到相应的holder，利用缓存机制优化代码
      view = convertView;
      holder = (EndCityHolder) view.getTag();
    }
    // With highlightFirst false neither branch runs, so rows keep their layout colours. Index 0
    // gets a blue label with white text. Every other index gets the selector background and focus
    // text colours, which also resets the label of a recycled row that last showed index 0.
    if (highlightFirst)
    {
      if (index == 0)
      {
        holder.label.setBackgroundColor(cityAct.activity.getResources().getColor(R.color.common_blue));
        holder.label.setTextColor(Color.WHITE);
      }
      else
      {
        holder.line.setBackgroundResource(R.drawable.grid_item_selector);
        holder.label.setBackgroundResource(0);
        holder.label.setTextColor(cityAct.activity.getResources().getColorStateList(R.drawable.black_text_focus));
      }
    }
    // 下标为4的倍数时隐藏图标
    if ((index % 4) == 0)
    {holder.icon.setVisibility(View.INVISIBLE);}
    else
    {holder.icon.setVisibility(View.VISIBLE);}
    // 显示城市名字
    holder.label.setText(cities.get(index).cityName);
    return view;
  }
}
