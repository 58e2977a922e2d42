/*
 * Displays one station's name, address, distance from the user, phone number and map position.
 * onCreate wires the title bar, call button and Baidu map, reads the station codes from the Intent
 * and starts a StationLoadTask. That task stores the loaded Station in the station field and calls
 * updateStationView. updateStationView reads the current location from the DataHub memory cache,
 * computes the distance, rebuilds the map popup and overlays, and shows or hides the map and the
 * phone bar. onPause and onResume stop and restart the location overlay's updates.
 */
package com.dorrabex.ticket.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.mellerex.log.Logger;
import com.dorrabex.ticket.R;
import com.dorrabex.ticket.TicketMapListener;
import com.dorrabex.ticket.TicketSAApplication;
import com.dorrabex.ticket.common.IntentKeys;
import com.dorrabex.ticket.data.DataHub;
import com.dorrabex.ticket.model.Station;
import com.dorrabex.ticket.util.DensityUtil;
import com.dorrabex.ticket.view.MyProgressBar;
import com.dorrabex.ticket.view.OnStatusChangeListener;
import com.dorrabex.ticket.view.TwoStatusBtn;

import us.melretix.bearing.BearingAgent;

/**
 * Shows one station's details and its map position. The "出发站/到达站" switch in the title bar redraws
 * the details through onStatusChanged.
 */
public class StationDetailAct extends MapActivity implements OnClickListener, OnStatusChangeListener
{
  static final String TAG = StationDetailAct.class.getSimpleName();

  /**
   * 解析geoPoin string，如果有错误信息返回null
   */
  public static GeoPoint parseGeoPoint(String latString, String lonString)
  {
    GeoPoint point = null;
    try
    {
      double latF = Double.parseDouble(latString);
      double lonF = Double.parseDouble(lonString);
      // Degrees become integer microdegrees, truncated toward zero, so "23.5" gives 23500000. A
      // null or non-numeric string throws inside the try, and the method then returns null.
      int latInt = (int) (latF * 1E6);
      int lonInt = (int) (lonF * 1E6);
      point = new GeoPoint(latInt, lonInt);
    }
    catch (Exception e)
    {e.printStackTrace();}
    return point;
  }
  
  /**
   * Set to this activity in onCreate; StationLoadTask uses it as the Context for its request and
   * toast.
   */
  Activity activity;
  TextView noContentView;
  LinearLayout contentLayout;
  MyProgressBar progressBar;
  // 客运站信息相关view
  private TextView stationNameView, addressView, distanceView, phoneView;
  MapView mapView;
  TextView popupView;
  /**
   * Replaced on each map update, after the previous overlay's location and compass are turned off;
   * onPause and onResume toggle the current one.
   */
  StationLocationOverlay locationOverlay;
  
  /**
   * Read from the Intent in onCreate before StationLoadTask starts. The task sends startCode as
   * spcode and areaDepot as stcode, and only logs destCode.
   */
  String startCode, areaDepot, destCode;
  
  /**
   * Passed as updateStationView's flag once loading succeeds. When false, the station is stored
   * but its details are not drawn.
   */
  boolean leftChecked;
  // 客运站信息
  Station station;
  
  private RelativeLayout bottomLayout, bottomCenterLayout;
  
  // 顶部布局
  protected LinearLayout leftLayout;
  protected ImageView leftIcon;
  protected TextView leftTitle;
  protected TwoStatusBtn rightSwitch;
  
  /**
   * Both the back key and the title bar's left area come here, so the exit event is tracked once
   * before finishing.
   */
  private void exitPage()
  {
    BearingAgent.trackEvent(activity, "bcxq_kyzxq_fh_dd");
    finish();
  }
  
  /** 更新客运站信息 */
  final void updateStationView(boolean flag)
  {
    // Does nothing while no station is loaded or when flag is false, leaving any earlier content
    // on screen.
    if (null != station && flag)
    {
      // 更新客运站名称、地址
      stationNameView.setText(station.stname);
      addressView.setText(station.address);
      // 更新客运站距离，当前位置格式为"经度,纬度"
      DataHub.getInstance();
      // The cached value is split on the comma, so index 0 is longitude and index 1 is latitude. A
      // missing entry, or fewer than two parts, leaves distance at 0.
      String location = (String) DataHub.getMemoryCache().get("key_cur_location");
      double distance = 0.0;
      if (null != location)
      {
        String[] lonLat = location.split(",");
        if (lonLat.length >= 2)
        {
          Logger.d(TAG, "@@...kyt ...getDistance...lat = " + lonLat[1] + "  lon = " + lonLat[0]);
          if (null != station && !TextUtils.isEmpty(station.longitude) && !TextUtils.isEmpty(station.latitude))
          {
            // 经纬度差换算为米
            double dx = Math.abs((Double.parseDouble(station.longitude) - Double.parseDouble(lonLat[0])) * 102834.74258026089);
            // Each coordinate difference is scaled to metres separately, and the two are combined
            // as a straight line. A difference of 0.01 in both gives dx about 1028.3 and dy about
            // 1117.1, so distance is about 1518.4 metres.
            double dy = Math.abs((Double.parseDouble(station.latitude) - Double.parseDouble(lonLat[1])) * 111712.69150641056);
            distance = Math.sqrt(dy * dy + dx * dx);
          }
        }
      }
      // Metres are shown as kilometres with one decimal: 1518.4 / 100 rounds to 15, and 15 / 10.0
      // gives "1.5公里". A distance of exactly 0 shows an empty string.
      distanceView.setText(distance == 0.0 ? "" : String.valueOf(Math.round(distance / 100.0) / 10.0) + "公里");
      // 显示地图view
      if (TextUtils.isEmpty(station.longitude) || TextUtils.isEmpty(station.latitude))
      {
        mapView.setVisibility(View.GONE);
      }
      else
      {
        mapView.setVisibility(View.VISIBLE);
        Station current = station;
        try
        {
          if (null != mapView.getController())
          {
            // Uses the station's own coordinates when both are present; otherwise it parses a
            // fixed default point.
            GeoPoint stationPoint = (null != current && !TextUtils.isEmpty(current.latitude) && !TextUtils.isEmpty(current.longitude))
                ? parseGeoPoint(current.latitude, current.longitude) : parseGeoPoint("23.08", "113.54");
            mapView.getController().animateTo(stationPoint);
            // 以当前位置为地图中心
            DataHub.getInstance();
            String curLocation = (String) DataHub.getMemoryCache().get("key_cur_location");
            if (null != curLocation)
            {
              String[] lonLat = curLocation.split(",");
              if (lonLat.length >= 2)
              {
                Logger.d(TAG, "@@...kyt ...lat = " + lonLat[1] + "  lon = " + lonLat[0]);
                GeoPoint curPoint = parseGeoPoint(lonLat[1], lonLat[0]);
                if (null != curPoint)
                {
                  // Called after animateTo toward the station, so when a current location is
                  // cached it is the last centre requested.
                  mapView.getController().setCenter(curPoint);
                }
              }
            }
            mapView.getController().setZoom(15);
            // 地图弹出框，替换上次更新加入的
            mapView.removeView(popupView);
            popupView = new TextView(activity);
            popupView.setBackgroundResource(R.drawable.map_pop_bg);
            popupView.setGravity(Gravity.CENTER);
            popupView.setTextAppearance(activity, R.style.text_white_14);
            popupView.setVisibility(View.VISIBLE);
            popupView.setText("");
            popupView.setVisibility(View.GONE);
            mapView.addView(popupView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
                MapView.LayoutParams.WRAP_CONTENT, null, Gravity.TOP | Gravity.LEFT));
            // 客运站标记
            Drawable marker = getResources().getDrawable(R.drawable.icon_mark);
            // The marker is drawn at two thirds of its natural size, so a 48x60 drawable gets
            // bounds 0, 0, 32, 40.
            marker.setBounds(0, 0, marker.getIntrinsicWidth() * 2 / 3, marker.getIntrinsicHeight() * 2 / 3);
            StationItemizedOverlay stationOverlay = new StationItemizedOverlay(this, marker, current);
            if (null != mapView.getOverlays())
            {
              mapView.getOverlays().clear();
              mapView.getOverlays().add(stationOverlay);
            }
            // 当前位置标记，上次更新的停止定位
            if (null != locationOverlay)
            {
              locationOverlay.disableMyLocation();
              locationOverlay.disableCompass();
            }
            // The new overlay is switched on right away, and onPause and onResume later stop and
            // restart it.
            locationOverlay = new StationLocationOverlay(this, this, mapView);
            if (null != mapView.getOverlays())
            {
              mapView.getOverlays().add(locationOverlay);
            }
            locationOverlay.enableMyLocation();
            locationOverlay.enableCompass();
          }
          // Runs whether or not the map has a controller. Any exception in the map setup is only
          // logged, so the phone bar below still updates.
          mapView.invalidate();
        }
        catch (Exception e)
        {
          Logger.d(TAG, "@@...kyt... exception = " + e.getMessage());
        }
      }
      // 显示客运站电话
      if (TextUtils.isEmpty(station.phone))
      {
        // An empty phone hides the whole bottom bar, which also removes the call button.
        bottomLayout.setVisibility(View.GONE);
      }
      else
      {
        bottomLayout.setVisibility(View.VISIBLE);
        phoneView.setText(station.phone);
      }
    }
  }
  
  @Override
  public final void onStatusChanged(boolean status)
  {
    // status comes from the title bar switch and is passed through as updateStationView's flag.
    updateStationView(status);
  }
  
  @Override
  protected boolean isRouteDisplayed()
  {
    return false;
  }
  
  @Override
  public void onBackPressed()
  {
    exitPage();
  }
  
  public void onClick(View v)
  {
    switch (v.getId())
    {
      case R.id.ll_left:
      {
        exitPage();
        break;
      }
      case R.id.bottom_center_rl:
      {
        try
        {
          // The number comes from phoneView, which updateStationView fills from station.phone.
          // ACTION_DIAL opens the dialer with it without placing the call.
          String phoneNum = phoneView.getText().toString();
          if (null != phoneNum)
          {
            phoneNum = phoneNum.trim();
            Uri uri = Uri.parse("tel:" + phoneNum);
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            startActivity(intent);
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        // The call event is tracked even when starting the dialer failed; the case then falls
        // through to default, which only breaks.
        BearingAgent.trackEvent(activity, "bcxq_kyzxq_dh_dd");
      }
      default:
      {
        break;
      }
    }
  }
  
  protected void onCreate(Bundle savedInstanceState)
  {
    setContentView(R.layout.station_detail_act);
    super.onCreate(savedInstanceState);
    activity = this;
    // 页面view初始化
    progressBar = (MyProgressBar) findViewById(R.id.progressBar);
    noContentView = (TextView) findViewById(R.id.tv_noContent);
    contentLayout = (LinearLayout) findViewById(R.id.ll_content);
    // 客运站信息
    stationNameView = (TextView) findViewById(R.id.tv_station);
    addressView = (TextView) findViewById(R.id.tv_address);
    distanceView = (TextView) findViewById(R.id.tv_distance);
    mapView = (MapView) findViewById(R.id.map_View);
    /** 初始化顶部布局 */
    // 顶部布局View初始化
    leftLayout = (LinearLayout) findViewById(R.id.ll_left);
    leftIcon = (ImageView) findViewById(R.id.iv_leftIcon1);
    leftTitle = (TextView) findViewById(R.id.tv_leftIcon2);
    rightSwitch = (TwoStatusBtn) findViewById(R.id.twoStatusBtn_right);
    // 左侧布局设置
    leftLayout.setVisibility(View.VISIBLE);
    leftLayout.setOnClickListener(this);
    leftIcon.setVisibility(View.VISIBLE);
    leftTitle.setText("客运站详情");
    // 右侧布局设置
    rightSwitch.setLeftText("出发站");
    rightSwitch.setRightText("到达站");
    rightSwitch.setDotCount(0);
    rightSwitch.setOnStatusChangeListener(this);
    /** 底部布局 */
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, DensityUtil.dip2px(activity, 50f));
    bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
    // 中间按钮布局
    bottomCenterLayout = (RelativeLayout) findViewById(R.id.bottom_center_rl);
    bottomCenterLayout.setLayoutParams(layoutParams);
    bottomCenterLayout.setOnClickListener(this);
    bottomCenterLayout.setBackgroundResource(R.drawable.bottom_green_layout_selector);
    bottomCenterLayout.setVisibility(View.VISIBLE);
    // 中间按钮上面图标
    ImageView bottomCenterIcon = (ImageView) findViewById(R.id.bottom_center_iv);
    bottomCenterIcon.setImageResource(R.drawable.white_icon_call);
    bottomCenterIcon.setVisibility(View.VISIBLE);
    // 中间按钮字体颜色
    phoneView = (TextView) findViewById(R.id.bottom_center_tv);
    phoneView.setTextAppearance(activity, R.style.text_white_20);
    phoneView.setText("");
    // 初始化地图
    TicketSAApplication app = (TicketSAApplication) getApplication();
    // The map manager is kept on the application object, so only the first instance creates and
    // initialises it; start() still runs every time before initMapActivity.
    if (null == app.mapManager)
    {
      app.mapManager = new BMapManager(getApplication());
      app.mapManager.init(app.apiKey, new TicketMapListener());
    }
    app.mapManager.start();
    super.initMapActivity(app.mapManager);
    
    // 获取Intent传过来的客运站信息
    startCode = getIntent().getStringExtra(IntentKeys.spCodeKey);
    areaDepot = getIntent().getStringExtra(IntentKeys.areaDepotKey);
    destCode = getIntent().getStringExtra(IntentKeys.destCodeKey);
    // leftChecked is false when the extra is missing; the loaded details are then not drawn until
    // the switch reports true.
    leftChecked = getIntent().getBooleanExtra(IntentKeys.leftCheckedKey, false);
    // 后台加载站点信息
    new StationLoadTask(this).execute();
  }
  
  public void onPause()
  {
    super.onPause();
    BearingAgent.onPagePause(this);
    BearingAgent.endEvent(activity, "bcxq_kyzxq_kyzxq_jm");
    // Stops location and compass updates while the page is hidden; onResume turns them back on if
    // an overlay exists.
    if (null != locationOverlay)
    {
      locationOverlay.disableMyLocation();
      locationOverlay.disableCompass();
    }
  }
  
  public void onResume()
  {
    super.onResume();
    BearingAgent.onPageResume(this);
    BearingAgent.beginEvent("bcxq_kyzxq_kyzxq_jm");
    if (null != locationOverlay)
    {
      locationOverlay.enableMyLocation();
      locationOverlay.enableCompass();
    }
  }
}
