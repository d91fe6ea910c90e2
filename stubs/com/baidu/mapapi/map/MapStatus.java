// Stand-in for the Baidu Map SDK's MapStatus (com.baidu.mapapi.map), which is not served here.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Where the map looks: its centre and zoom level (4..21; at level 18 one pixel is one metre,
 * each level down doubles that).
 */
public final class MapStatus {

    static final float MIN_ZOOM = 4, MAX_ZOOM = 21;
    static final double METRES_PER_DEGREE = 111319.49;

    public final LatLng target;
    /** NaN in a status built without a zoom: applying it keeps the current zoom. */
    public final float zoom;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    static double metresPerPixel(float zoom) {
        return Math.pow(2, 18 - zoom);
    }

    public static final class Builder {

        private LatLng target;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(target, Float.NaN);
        }
    }
}
