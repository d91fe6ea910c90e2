// Stand-in for the Baidu Map SDK's Marker (com.baidu.mapapi.map), which is not served here.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * An icon at a point of the map.
 */
public class Marker extends Overlay {

    LatLng position;
    final List<BitmapDescriptor> icons;
    float rotate;
    boolean visible = true;

    Marker(LatLng position, List<BitmapDescriptor> icons, float rotate) {
        this.position = position;
        this.icons = icons;
        this.rotate = rotate;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }
}
