// Stand-in for WalkingRouteOverlay from the Baidu Map SDK's demo code (com.baidu.mapapi.overlayutil),
// which is not served here.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.route.WalkingRouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a walking route on a map as one line through the way points of its steps.
 */
public class WalkingRouteOverlay implements BaiduMap.OnMarkerClickListener {

    private final BaiduMap baiduMap;
    private WalkingRouteLine routeLine;
    private Overlay line;

    public WalkingRouteOverlay(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }

    public void setData(WalkingRouteLine routeLine) {
        this.routeLine = routeLine;
    }

    public void addToMap() {
        removeFromMap();
        List<LatLng> points = points();
        if (points.size() >= 2) {
            line = baiduMap.addOverlay(new PolylineOptions().width(10).color(0xAA00AAFF).points(points));
        }
    }

    public void removeFromMap() {
        if (line != null) {
            line.remove();
            line = null;
        }
    }

    /** Fits the route into the map view. */
    public void zoomToSpan() {
        zoomToSpan(0, 0);
    }

    /** Fits the route into width x height pixels of the map. */
    public void zoomToSpan(int width, int height) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : points()) {
            builder.include(point);
        }
        LatLngBounds bounds = builder.build();
        if (bounds != null) {
            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds, width, height));
        }
    }

    /** The overlay puts no markers of its own on the map, so no marker tap is its own. */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    private List<LatLng> points() {
        List<LatLng> points = new ArrayList<>();
        if (routeLine != null) {
            for (WalkingRouteLine.WalkingStep step : routeLine.getAllStep()) {
                if (step.getWayPoints() != null) {
                    points.addAll(step.getWayPoints());
                }
            }
        }
        return points;
    }
}
