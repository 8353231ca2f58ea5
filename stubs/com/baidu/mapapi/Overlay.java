/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves:
 * something drawn on a MapView that may take its touches.
 */
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class Overlay {

    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    public boolean onTouchEvent(MotionEvent e, MapView mapView) {
        return false;
    }

    public boolean onTrackballEvent(MotionEvent e, MapView mapView) {
        return false;
    }
}
