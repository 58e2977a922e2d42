/*
 * Puts one marker for a station on the map and anchors StationDetailAct's popup text view above
 * it. The constructor builds a single OverlayItem from the station's latitude and longitude
 * strings, or from a fixed fallback point when the station or either coordinate is missing. It
 * then calls populate() so the base overlay reads size() and createItem(). Touches that end on the
 * map are recorded as an analytics event before normal handling.
 */
package com.dorrabex.ticket.activity;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.dorrabex.ticket.model.Station;
import com.dorrabex.ticket.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import us.melretix.bearing.BearingAgent;

final class StationItemizedOverlay extends ItemizedOverlay<OverlayItem> {

    /**
     * Holds exactly one item once the constructor finishes, since both branches add one, so
     * items.get(0) below is present.
     */
    List<OverlayItem> items  = new ArrayList();

    private Drawable  marker;

    final StationDetailAct activity;

    public StationItemizedOverlay(StationDetailAct activity, Drawable marker, Station station) {
        super(ItemizedOverlay.boundCenter(marker));
        this.marker = marker;
        this.activity = activity;
        String stationName = station == null ? null : station.stname;

        if (station != null && !TextUtils.isEmpty(station.latitude) && !TextUtils.isEmpty(station.longitude)) {
            items.add(new OverlayItem(StationDetailAct.parseGeoPoint(station.latitude, station.longitude),
                station.stname, station.stname));
        } else {
            // 经纬度不可用时使用默认位置
            // 纬度
            String defaultlatitude = "23.08";
            // 经度
            String defaultlongitude = "113.54";
            items.add(new OverlayItem(StationDetailAct.parseGeoPoint(defaultlatitude, defaultlongitude),
                stationName, stationName));
        }
        populate();

        // Offsets of -6 dp and -15 dp are converted to pixels for the screen density, and they
        // shift the popup relative to the marker point.
        int x = DensityUtil.dpToPx(activity.activity, -6.0F);
        int y = DensityUtil.dpToPx(activity.activity, -15.0F);
        GeoPoint mPoint = items.get(0).getPoint();
        if (activity.mapView != null) {
            // 底部居中对齐
            activity.mapView.updateViewLayout(activity.popupView, new MapView.LayoutParams(
                MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, mPoint, x, y, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        }
        // Runs even when mapView is null, so popupView must exist. The text is null when no
        // station was given.
        activity.popupView.setText(stationName);
        activity.popupView.setVisibility(View.VISIBLE);
    }

    @Override
    protected OverlayItem createItem(int position) {
        return items.get(position);
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        super.draw(canvas, activity.mapView, shadow);
        // boundCenter sets the marker's bounds so that its center sits on the item point; the
        // return value is not needed.
        boundCenter(marker);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event, MapView mapView) {
        // Only the finger-up action is tracked, so one tap counts once; every event still reaches
        // the base overlay.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            BearingAgent.trackEvent(activity.activity, "bcxq_kyzxq_dtdh_dd");
        }
        return super.onTouchEvent(event, mapView);
    }

    @Override
    public int size() {
        return items.size();
    }

}
