// Stand-in for the Baidu Map SDK's MapStatusUpdate (com.baidu.mapapi.map), which is not served here.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/**
 * A change of the map's centre and/or zoom, made by MapStatusUpdateFactory.
 */
public final class MapStatusUpdate {

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int width, height;

    MapStatusUpdate(LatLng target, float zoom, LatLngBounds bounds, int width, int height) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
    }

    /**
     * The status after this update. Bounds are centred and fitted into width x height pixels
     * (the map view's size when those are not positive).
     */
    MapStatus applyTo(MapStatus current, int viewWidth, int viewHeight) {
        LatLng newTarget = target != null ? target : current.target;
        float newZoom = Float.isNaN(zoom) ? current.zoom : zoom;
        if (bounds != null) {
            newTarget = bounds.getCenter();
            int w = width > 0 ? width : viewWidth;
            int h = height > 0 ? height : viewHeight;
            if (w > 0 && h > 0) {
                double spanY = (bounds.northeast.latitude - bounds.southwest.latitude) * MapStatus.METRES_PER_DEGREE;
                double spanX = (bounds.northeast.longitude - bounds.southwest.longitude) * MapStatus.METRES_PER_DEGREE
                        * Math.cos(Math.toRadians(newTarget.latitude));
                double mpp = Math.max(spanX / w, spanY / h);
                newZoom = mpp > 0 ? (float) (18 - Math.log(mpp) / Math.log(2)) : MapStatus.MAX_ZOOM;
            }
        }
        return new MapStatus(newTarget, Math.max(MapStatus.MIN_ZOOM, Math.min(MapStatus.MAX_ZOOM, newZoom)));
    }
}
