/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves:
 * a plain view with no map tiles. It keeps a center and its overlays, draws
 * the overlays, hands each touch to them and is moved by dragging.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

    static final int E6_PER_PIXEL = 10;

    private List<Overlay> overlays = new ArrayList<Overlay>();
    private GeoPoint center = new GeoPoint(0, 0);
    private MapController controller = new MapController(this);
    private Projection projection = new Projection(this);
    private float lastX;
    private float lastY;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public MapController getController() {
        return controller;
    }

    public Projection getProjection() {
        return projection;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    void setMapCenter(GeoPoint point) {
        center = point;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Overlay overlay : overlays) {
            overlay.draw(canvas, this, false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // an overlay may change the list while it handles the touch
        for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
            if (overlay.onTouchEvent(event, this)) {
                return true;
            }
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            setMapCenter(new GeoPoint(
                    center.getLatitudeE6() + (int) (event.getY() - lastY) * E6_PER_PIXEL,
                    center.getLongitudeE6() - (int) (event.getX() - lastX) * E6_PER_PIXEL));
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
