// Stand-in for the Baidu Map SDK's MapPoi (com.baidu.mapapi.map), which is not served here.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * A named place on the map. The stand-in has no place data, so its map reports no POI taps.
 */
public final class MapPoi {

    private final String name;
    private final LatLng position;

    MapPoi(String name, LatLng position) {
        this.name = name;
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public LatLng getPosition() {
        return position;
    }
}
