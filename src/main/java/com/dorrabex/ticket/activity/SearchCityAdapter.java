/*
 * Fills the city search result list with one search_list_item row per EndCity, showing only the
 * city name. setCities swaps in a new list and tells attached views to redraw. Rows cache their
 * layout and label in a SearchCityHolder stored as the view tag, so recycled rows skip lookups.
 */
package com.dorrabex.ticket.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrabex.ticket.R;
import com.dorrabex.ticket.model.EndCity;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索城市list view adapter
 * */
public final class SearchCityAdapter extends BaseAdapter
{
  private List<EndCity> cities = null;
  /** 方便起见，保存EndCityAct对象，以便View元素获取 */
  final EndCityAct activity;
  /** group view 布局加载器 */
  private LayoutInflater inflater;
  
  public SearchCityAdapter(EndCityAct activity, ArrayList cities)
  {
    this.activity = activity;
    this.cities = cities;
    this.inflater = this.activity.activity.getLayoutInflater();
  }
  
  /**
   * Wraps the index by the list size: with 5 cities, index 7 returns element 2. An empty list
   * makes the modulo throw ArithmeticException.
   */
  public final EndCity getCity(int index)
  {
    return cities.get(index % cities.size());
  }
  
  /** 设置城市数据，刷新城市列表数据 */
  public final void setCities(ArrayList<EndCity> cities)
  {
    // The given list becomes the backing data itself, and notifyDataSetChanged makes the list view
    // ask for its rows again.
    this.cities = cities;
    this.notifyDataSetChanged();
  }
  
  public final int getCount()
  {
    return cities.size();
  }
  
  public final Object getItem(int position)
  {
    return getCity(position);
  }
  
  public final long getItemId(int position)
  {
    return position;
  }
  
  public final View getView(int index, View convertView, ViewGroup parent)
  {
    SearchCityHolder holder = null;
    View view = null;
    if (convertView == null)
    {
      // 实例化holder对象
      holder = new SearchCityHolder(this);
      // 引用布局文件
      view = inflater.inflate(R.layout.search_list_item, null);
      holder.row = (LinearLayout) view.findViewById(R.id.ll);
      holder.label = (TextView) view.findViewById(R.id.tv);
      view.setTag(holder);
    }
    else
    {
      view = convertView;
      // 也可以通过convertView取到相应的holder，利用缓存机制优化代码
      holder = (SearchCityHolder) view.getTag();
    }
    // getView indexes the list directly rather than through getCity, so no wrapping applies here.
    holder.label.setText(cities.get(index).cityName);
    return view;
  }
}
