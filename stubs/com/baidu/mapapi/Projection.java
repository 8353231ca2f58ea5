/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves:
 * a plain linear projection around the map's center.
 */
package com.baidu.mapapi;

import android.graphics.Point;

public class Projection {

    private MapView mapView;

    Projection(MapView mapView) {
        this.mapView = mapView;
    }

    public Point toPixels(GeoPoint in, Point out) {
        GeoPoint center = mapView.getMapCenter();
        out.x = mapView.getWidth() / 2
                + (in.getLongitudeE6() - center.getLongitudeE6()) / MapView.E6_PER_PIXEL;
        out.y = mapView.getHeight() / 2
                - (in.getLatitudeE6() - center.getLatitudeE6()) / MapView.E6_PER_PIXEL;
        return out;
    }
}
