/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves:
 * moves the map's center (at once, without animation).
 */
package com.baidu.mapapi;

public class MapController {

    private MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void animateTo(GeoPoint point) {
        mapView.setMapCenter(point);
    }
}
