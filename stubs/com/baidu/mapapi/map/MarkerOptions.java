// Stand-in for the Baidu Map SDK's MarkerOptions (com.baidu.mapapi.map), which is not served here.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MarkerOptions extends OverlayOptions {

    public enum MarkerAnimateType {
        grow
    }

    private LatLng position;
    private List<BitmapDescriptor> icons = new ArrayList<>();
    private int zIndex;
    private MarkerAnimateType animateType;
    private float anchorX = 0.5f, anchorY = 1f;
    private int period = 20;
    private boolean flat;
    private float rotate;
    private boolean draggable;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icons = Collections.singletonList(icon);
        return this;
    }

    /** Frames of an animated marker, shown one after another every period ticks. */
    public MarkerOptions icons(ArrayList<BitmapDescriptor> icons) {
        this.icons = new ArrayList<>(icons);
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public MarkerOptions animateType(MarkerAnimateType animateType) {
        this.animateType = animateType;
        return this;
    }

    public MarkerOptions anchor(float anchorX, float anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        return this;
    }

    public MarkerOptions period(int period) {
        this.period = period;
        return this;
    }

    public MarkerOptions flat(boolean flat) {
        this.flat = flat;
        return this;
    }

    public MarkerOptions rotate(float rotate) {
        this.rotate = rotate;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    @Override
    Overlay createOverlay() {
        // Only position, icons and rotate reach the marker. The zIndex, animateType, anchor,
        // period, flat and draggable values are kept here and then dropped, whereas the SDK's
        // marker is drawn and behaves by them.
        return new Marker(position, icons, rotate);
    }
}
