/*
 * Draws the user's location on the map with the icon_mylocation bitmap, which is decoded once in
 * the constructor, in place of the default marker.
 */
package com.dorrabex.ticket.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.Projection;
import com.dorrabex.ticket.R;

final class StationLocationOverlay extends MyLocationOverlay {

    Bitmap icon;
    final StationDetailAct activity;

    public StationLocationOverlay(StationDetailAct activity, Context context, MapView mMapView) {
        super(context, mMapView);
        this.activity = activity;
        icon = BitmapFactory.decodeResource(activity.activity.getResources(), R.drawable.icon_mylocation);
    }

    /*
     * 利用oversay本身来绘制定位图标，实现定位图标居中下对齐
     */
    @Override
    protected void drawMyLocation(Canvas canvas, MapView mapView, Location lastFix, GeoPoint myLocation, long when) {
        try {
            // 这个点是指图片上的某点将来要和myLocation点对齐
            Projection pj = mapView.getProjection();
            Point locPoint = new Point();
            pj.toPixels(myLocation, locPoint);
            // The bitmap's bottom-center lands on the location: a 40×60 icon at pixel (200, 300)
            // is drawn from (180, 240).
            int iconX = locPoint.x - icon.getWidth() / 2;
            int iconY = locPoint.y - icon.getHeight();
            canvas.drawBitmap(icon, iconX, iconY, new Paint());
        } catch (Exception e) {
            super.drawMyLocation(canvas, mapView, lastFix, myLocation, when);
            return;
        }
    }
}
